// A stand-in for Minecraft's net.minecraft.world.item.ItemStack, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    private static final Object REMOVED = new Object();
    public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
    /**
     * The count is not range-checked or held to the max stack size here, unlike Minecraft's strict
     * codec; a count of 0 or less gives a stack that reads as empty.
     */
    public static final Codec<ItemStack> STRICT_CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeVarInt(stack.isEmpty() ? 0 : stack.count);
        if (stack.isEmpty()) return;
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        buf.writeVarInt(stack.patch.size());
        stack.patch.forEach((type, value) -> {
            buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
            buf.writeBoolean(value != REMOVED);
            if (value != REMOVED) ((StreamCodec) type.streamCodec()).encode(buf, value);
        });
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buf.readUtf()));
            stack.patch.put(type, buf.readBoolean() ? ((StreamCodec) type.streamCodec()).decode(buf) : REMOVED);
        }
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new HashMap<>()); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> patch) { this.item = item; this.count = count; this.patch = patch; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    /**
     * Reads the item's own limit, where Minecraft reads the stack's max-stack-size component.
     */
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    /**
     * Ignores any custom name component, which Minecraft shows ahead of the item's name.
     */
    public Component getHoverName() { return getItem().getName(this); }
    /** The name, the item's own lines, then what ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft adds more lines, such as enchantments, attribute modifiers and, under the
        // advanced flag, the item id; only these three sources appear here.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public void consume(int n, LivingEntity user) {
        if (!(user instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch)); }
    public ItemStack copyWithCount(int n) {
        ItemStack out = copy();
        out.setCount(n);
        return out.isEmpty() ? EMPTY : out;
    }
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Object v = patch.containsKey(type) ? patch.get(type) : getItem().components.get(type);
        return v == REMOVED ? null : (T) v;
    }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v == null ? fallback : v;
    }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T before = (T) get(type);
        if (this != EMPTY) patch.put(type, value == null ? REMOVED : value);
        return before;
    }
    public <T> T remove(DataComponentType<? extends T> type) {
        T before = get(type);
        if (this != EMPTY) patch.put(type, REMOVED);
        return before;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || isSameItem(a, b) && Objects.equals(a.patch, b.patch);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    /**
     * Saves an empty stack as air with its count instead of throwing as Minecraft does, and stores
     * components as a JSON string rather than as nested tags.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        JsonObject json = toJson(this).getAsJsonObject();
        tag.putString("id", json.get("id").getAsString());
        tag.putInt("count", count);
        if (json.has("components")) tag.putString("components", json.get("components").toString());
        return tag;
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
        JsonObject json = new JsonObject();
        json.addProperty("id", c.getString("id"));
        json.addProperty("count", c.getInt("count"));
        if (c.contains("components")) json.add("components", JsonParser.parseString(c.getString("components")));
        DataResult<ItemStack> r = fromJson(json);
        return r.isError() ? Optional.empty() : Optional.of(r.getOrThrow());
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) { return parse(registries, tag).orElse(EMPTY); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonElement toJson(ItemStack stack) {
        JsonObject json = new JsonObject(), parts = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        stack.patch.forEach((type, value) -> {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (value == REMOVED) parts.add("!" + id, new JsonObject());
            else if (type.codec() != null) parts.add(id, ((Codec) type.codec()).encode(value));
        });
        if (parts.size() > 0) json.add("components", parts);
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<ItemStack> fromJson(JsonElement in) {
        if (in == null || !in.isJsonObject() || !in.getAsJsonObject().has("id")) return DataResult.error(() -> "not an item stack: " + in);
        JsonObject json = in.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("id").getAsString()));
        if (item == null || item == Items.AIR) return DataResult.error(() -> "unknown item " + json.get("id"));
        ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("components")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("components").entrySet()) {
                boolean removed = e.getKey().startsWith("!");
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(e.getKey().substring(removed ? 1 : 0)));
                if (type == null || !removed && type.codec() == null) return DataResult.error(() -> "unknown component " + e.getKey());
                if (removed) { stack.patch.put(type, REMOVED); continue; }
                DataResult<?> v = ((Codec) type.codec()).parse(e.getValue());
                if (v.isError()) return DataResult.error(v::message);
                stack.patch.put(type, v.getOrThrow());
            }
        }
        return DataResult.success(stack);
    }

    public String toString() { return getCount() + " " + getItem(); }
}

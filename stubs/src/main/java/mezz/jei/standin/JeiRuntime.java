// A stand-in for JEI's runtime (plugin loading and registries), written for this mod's tests; not JEI itself.
package mezz.jei.standin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Finds the {@link JeiPlugin} classes on the classpath and runs them as JEI does when the client starts
 * (categories, recipes, catalysts, then the runtime), keeping everything registered for reading.
 */
public class JeiRuntime implements IJeiRuntime, IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {
    private static final String MARK = "L" + JeiPlugin.class.getName().replace('.', '/') + ";";
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {};

    public final Map<ResourceLocation, IModPlugin> plugins = new LinkedHashMap<>();
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();

    public record Info(ItemStack stack, List<Component> lines) {}

    public static JeiRuntime start() throws IOException, ReflectiveOperationException { return start(findPlugins()); }

    /**
     * Calls only registerCategories, registerRecipes, registerRecipeCatalysts and
     * onRuntimeAvailable, in that order, on each plugin; JEI itself also calls its other
     * registration hooks, such as ingredients, transfer handlers and GUI handlers.
     */
    public static JeiRuntime start(List<IModPlugin> found) {
        JeiRuntime jei = new JeiRuntime();
        for (IModPlugin p : found)
            if (jei.plugins.putIfAbsent(p.getPluginUid(), p) != null) throw new IllegalStateException("two JEI plugins with uid " + p.getPluginUid());
        jei.plugins.values().forEach(p -> p.registerCategories(jei));
        jei.plugins.values().forEach(p -> p.registerRecipes(jei));
        jei.plugins.values().forEach(p -> p.registerRecipeCatalysts(jei));
        jei.plugins.values().forEach(p -> p.onRuntimeAvailable(jei));
        return jei;
    }

    /** Plugin classes are those whose class file names the annotation and that carry it once loaded. */
    public static List<IModPlugin> findPlugins() throws IOException, ReflectiveOperationException {
        // Finds plugins by reading each class file on the class path and in mod jars for the
        // annotation's descriptor; JEI itself takes them from the mod loader's annotation scan
        // data.
        ClassLoader loader = JeiRuntime.class.getClassLoader();
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath());
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String s = url.toString();
            roots.add(s.startsWith("jar:") ? Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/"))))
                    : Path.of(java.net.URI.create(s)).getParent().getParent());
        }
        Set<String> names = new LinkedHashSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) scan(root, names);
            else if (root.toString().endsWith(".jar") && Files.isRegularFile(root))
                try (FileSystem jar = FileSystems.newFileSystem(root)) { scan(jar.getPath("/"), names); }
        }
        List<IModPlugin> found = new ArrayList<>();
        for (String name : names) {
            Class<?> c = Class.forName(name, false, loader);
            if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c))
                found.add((IModPlugin) c.getDeclaredConstructor().newInstance());
        }
        return found;
    }

    private static void scan(Path root, Set<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                if (new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(MARK)) {
                    String rel = root.relativize(f).toString();
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.').replace('\\', '.'));
                }
        }
    }

    // Registration, as the plugins see it.
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> c : added)
            if (categories.putIfAbsent(c.getRecipeType(), c) != null) throw new IllegalStateException("two categories for " + c.getRecipeType().getUid());
    }
    public IJeiHelpers getJeiHelpers() { return this; }
    public IGuiHelper getGuiHelper() { return this; }
    public <T> void addRecipes(RecipeType<T> type, List<T> added) { recipes.computeIfAbsent(known(type), t -> new ArrayList<>()).addAll(added); }
    public void addItemStackInfo(ItemStack stack, Component... lines) { info.add(new Info(stack, List.of(lines))); }
    public void addRecipeCatalyst(ItemLike item, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(known(t), k -> new ArrayList<>()).add(new ItemStack(item));
    }
    private RecipeType<?> known(RecipeType<?> type) {
        if (!categories.containsKey(type)) throw new IllegalStateException("no JEI category for " + type.getUid());
        return type;
    }

    // Reading back.
    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) { return (List<T>) recipes.getOrDefault(type, List.of()); }
    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) { return (IRecipeCategory<T>) categories.get(type); }

    /** Lays out one recipe in its category and draws it (slot items, then the category's own drawing). */
    public <T> Layout show(RecipeType<T> type, T recipe, GuiGraphics gfx) {
        IRecipeCategory<T> category = getCategory(type);
        Layout layout = new Layout();
        // An empty focus group lays the recipe out as if nothing were focused; JEI passes the
        // focuses of the player's lookup.
        category.setRecipe(layout, recipe, NO_FOCUS);
        if (gfx != null) {
            // Only each slot's first stack is drawn, with no slot background; JEI cycles through a
            // slot's stacks and draws the backgrounds that the slot builder here ignores.
            for (Slot s : layout.slots) if (!s.stacks.isEmpty()) gfx.renderItem(s.stacks.get(0), s.x, s.y);
            category.draw(recipe, layout, gfx, -1, -1);
        }
        return layout;
    }

    public static class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) { Slot s = new Slot(role, x, y); slots.add(s); return s; }
    }

    public static class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final List<ItemStack> stacks = new ArrayList<>();
        Slot(RecipeIngredientRole role, int x, int y) { this.role = role; this.x = x; this.y = y; }
        public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) { stacks.addAll(added); return this; }
        public IRecipeSlotBuilder addItemStack(ItemStack stack) { stacks.add(stack); return this; }
    }

    // Drawables: an item, or the plain grey arrow (a shaft and a head of fills).
    public IDrawable createDrawableItemLike(ItemLike item) { return new Drawn(16, 16, new ItemStack(item)); }
    /**
     * Built from grey fills rather than JEI's arrow texture: a 15 by 3 shaft on rows 6 to 8, then
     * seven head columns shrinking from 15 to 3 pixels tall.
     */
    public IDrawableStatic getRecipeArrow() { return new Drawn(22, 15, null); }

    record Drawn(int getWidth, int getHeight, ItemStack item) implements IDrawableStatic {
        public void draw(GuiGraphics gfx, int x, int y) {
            if (item != null) { gfx.renderItem(item, x, y); return; }
            gfx.fill(x, y + 6, x + 15, y + 9, 0xFF8B8B8B);
            for (int i = 0; i < 7; i++) gfx.fill(x + 15 + i, y + i, x + 16 + i, y + 15 - i, 0xFF8B8B8B);
        }
    }
}

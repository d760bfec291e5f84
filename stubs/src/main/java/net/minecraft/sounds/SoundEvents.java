// A stand-in for Minecraft's net.minecraft.sounds.SoundEvents, written for this mod's tests; not Minecraft itself.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent ARMOR_STAND_FALL = of("entity.armor_stand.fall");
    public static final SoundEvent ARMOR_STAND_HIT = of("entity.armor_stand.hit");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = of("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = of("block.beacon.power_select");
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent CHAIN_BREAK = of("block.chain.break");
    public static final SoundEvent CHAIN_PLACE = of("block.chain.place");
    public static final SoundEvent ENDERMAN_TELEPORT = of("entity.enderman.teleport");
    public static final SoundEvent END_PORTAL_SPAWN = of("block.end_portal.spawn");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent PAINTING_BREAK = of("entity.painting.break");
    public static final SoundEvent PAINTING_PLACE = of("entity.painting.place");
    public static final SoundEvent SPYGLASS_STOP_USING = of("item.spyglass.stop_using");
    public static final SoundEvent SPYGLASS_USE = of("item.spyglass.use");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = of("block.stone_button.click_on");
    public static final SoundEvent VILLAGER_HURT = of("entity.villager.hurt");
    public static final SoundEvent WARDEN_SONIC_BOOM = of("entity.warden.sonic_boom");
    /**
     * These are direct holders of unregistered events, unlike the game, whose holder fields are
     * registry references; the plain fields here are not registered in any registry either.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(of("item.armor.equip_iron"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(of("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(of("block.note_block.bit"));
    public static final Holder<SoundEvent> NOTE_BLOCK_DIDGERIDOO = Holder.direct(of("block.note_block.didgeridoo"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(of("block.note_block.hat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(of("block.note_block.pling"));
    public static final Holder<SoundEvent> TRIDENT_THUNDER = Holder.direct(of("item.trident.thunder"));

    private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }
}

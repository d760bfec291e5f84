package dev.zenlara.weapons.gun;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** An attachment piece as an item. */
public class AttachmentItem extends Item {
    public final Attachment attachment;

    public AttachmentItem(Attachment attachment) {
        // A stack holds at most 16 pieces.
        super(new Item.Properties().stacksTo(16));
        this.attachment = attachment;
    }

    /**
     * Every piece tells what it does: its share(s) as a percentage where it moves one, and the plain
     * things it brings where it does not. Green for the help, red where it costs. Taken from the same
     * {@link Attachment.Effect} the piece carries.
     */
    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> lines,
            TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.mount", Component.translatable("mount.arsenal_of_weapons." + attachment.mount.id))
                .withStyle(ChatFormatting.GRAY));
        Attachment.Effect e = attachment.effect;
        // Only a sight sets zoom above 0. trim prints 4 as "4" and 1.4 as "1.4".
        if (e.zoom > 0) {
            lines.add(line("zoom", trim(e.zoom)));
        }
        share(lines, "hip", e.hip);
        share(lines, "aim", e.aim);
        share(lines, "kick", e.kick);
        share(lines, "range", e.range);
        share(lines, "reload", e.reload);
        share(lines, "handling", e.handling);
        // Loudness is written as a direction: the muzzle brake's 1.3 prints as 30% louder, not +30%.
        if (e.loudness < 1) {
            lines.add(line("quieter", percent(1 - e.loudness)));
        }
        if (e.loudness > 1) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.effect.louder", percent(e.loudness - 1)).withStyle(ChatFormatting.RED));
        }
        if (e.hideFlash) {
            lines.add(line("no_flash"));
        }
        if (e.steady) {
            lines.add(line("steady"));
        }
        if (e.laser) {
            lines.add(line("laser"));
        }
        if (e.light) {
            lines.add(line("light"));
        }
        if (e.weight > 0) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.effect.weight", percent(e.weight)).withStyle(ChatFormatting.RED));
        }
        // Replacing the magazine changes the count AND the reload — said once.
        if (attachment == Attachment.EXTENDED_MAG || attachment == Attachment.DRUM_MAG) {
            // This is the same pair as Attachment.replacesMagazine; one "capacity" line covers
            // both count and reload.
            lines.add(line("capacity"));
        }
        if (attachment == Attachment.RAIL_KIT) {
            lines.add(line("rails"));
        }
        if (attachment.pistolVersion()) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.pistol." + attachment.id).withStyle(ChatFormatting.GRAY));
        }
        if (attachment.mount.railed()) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.needs_rail").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * One share as a line: <i>"+30% range"</i> and <i>"−35% reload"</i> come out the same way, green when
     * the change helps, red when it costs. Silent at a neutral 1.0.
     */
    private static void share(List<Component> lines, String what, float share) {
        // An exact compare is sound here because an untouched share is the literal 1.
        if (share == 1) {
            return;
        }
        boolean more = share > 1;
        // For range and handling a larger share helps; for hip, aim, kick and reload a smaller one
        // helps. So reload 0.55 prints "45% less" in green, while handling 0.85 prints "15% less"
        // in red.
        boolean help = (what.equals("range") || what.equals("handling")) == more;
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.effect." + what + (more ? "_more" : "_less"), percent(Math.abs(share - 1)))
                .withStyle(help ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
    }

    private static Component line(String what, Object... args) {
        // Plain feature lines are always dark green; the louder and weight costs are written red where they are added.
        return Component.translatable("tooltip.arsenal_of_weapons.effect." + what, args).withStyle(ChatFormatting.DARK_GREEN);
    }

    /** A share as a rounded percentage. */
    private static String percent(float share) {
        // Rounding absorbs float error: 1.35F - 1 is 0.35000002, which prints "35%".
        return Math.round(share * 100) + "%";
    }

    /** Whole numbers without the decimal: "4", not <i>4.0</i>. */
    private static String trim(float value) {
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }
}

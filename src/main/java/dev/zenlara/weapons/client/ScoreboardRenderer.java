package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.range.RangeScoreboardBlock;
import dev.zenlara.weapons.range.RangeScoreboardBlockEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.AABB;

/**
 * The range board: the {@code block/range_scoreboard} mesh for the panel, with the table of up to eight entries
 * drawn onto its face as outlined world text. Depending on the board's setting it shows the standing entries, the
 * last ones, or alternates between both.
 */
public class ScoreboardRenderer implements BlockEntityRenderer<RangeScoreboardBlockEntity> {

    /** The panel's front face; the text sits just proud of it. */
    private static final float FACE_Z = -0.415f;

    /** Top of the panel in block space, where the text starts. */
    private static final float TOP = 1.925f;

    /** Row amber, header dim, and gold for the title and first place. */
    private static final int AMBER = 0xFFFFB238, DIM = 0xFFC08A38, GOLD = 0xFFFFE070;

    /** Outline around every glyph. */
    private static final int GLOW = 0xFF2A1800;

    /** World units per font pixel. */
    private static final float SCALE = 0.015f;

    /** Row pitch and the table's centre in font pixels, then the columns' x's (right edges for right-aligned ones). */
    private static final int ROW = 12, MIDDLE = 100;
    /**
     * The table is 200 font px wide. At SCALE 0.015 that is 3 blocks, which is why the text origin
     * is moved 1.5 left of the block's centre.
     */
    private static final int PLACE = 4, NAME = 14, POINTS = 98, DOWN = 131, HEADS = 162, TIME = 196;

    /** How long each board shows when both alternate, in ticks. */
    private static final long TURN = 200L;

    @Override
    public void render(RangeScoreboardBlockEntity scoreboard, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        var facing = scoreboard.getBlockState().getValue(RangeScoreboardBlock.FACING);

        pose.pushPose();
        pose.translate(0.5f, 0f, 0.5f);
        // The negative angle turns block space to match the FACING value. The mesh and the text
        // both follow it.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot())); // turn to the block's facing

        // Drawn before the text transform, so the mesh stays in the rotated, block-centred space.
        model(pose, buffers, light, overlay);

        // The z offset of -0.412 against the face's -0.415 keeps the text off the panel's plane so
        // the two don't z-fight.
        pose.translate(-1.5f, TOP, -0.412f);
        // The negative y scale flips the font's downward y so glyphs read upright, with each line
        // stepping down from TOP.
        pose.scale(SCALE, -SCALE, SCALE);

        var font = Minecraft.getInstance().font;
        var show = scoreboard.show();
        // LAST always shows the last entries. BOTH switches every 200 ticks, showing the last
        // entries on odd turns. With no level it shows the standing entries.
        boolean honour = show == RangeScoreboardBlockEntity.Show.LAST
                || show == RangeScoreboardBlockEntity.Show.BOTH && scoreboard.getLevel() != null
                && scoreboard.getLevel().getGameTime() / TURN % 2 == 1;

        int line = 1;
        String title = Component.translatable(honour
                ? "gui.arsenal_of_weapons.scoreboard.title_last" : "gui.arsenal_of_weapons.scoreboard.title").getString();
        text(font, title, MIDDLE - font.width(title) / 2, line, GOLD, pose, buffers);

        line += 13;
        text(font, "#", PLACE, line, DIM, pose, buffers);
        text(font, Component.translatable("gui.arsenal_of_weapons.scoreboard.name").getString(), NAME, line, DIM, pose, buffers);
        right(font, Component.translatable("gui.arsenal_of_weapons.scoreboard.points").getString(), POINTS, line, DIM, pose, buffers);
        right(font, Component.translatable("gui.arsenal_of_weapons.scoreboard.down").getString(), DOWN, line, DIM, pose, buffers);
        right(font, Component.translatable("gui.arsenal_of_weapons.scoreboard.heads").getString(), HEADS, line, DIM, pose, buffers);
        right(font, Component.translatable("gui.arsenal_of_weapons.scoreboard.time").getString(), TIME, line, DIM, pose, buffers);

        var entries = honour ? scoreboard.last() : scoreboard.entries();
        // At most eight rows fit on the panel; any further entries are ignored.
        for (int i = 0; i < Math.min(RangeScoreboardBlockEntity.SHOWN, entries.size()); i++) {
            var entry = entries.get(i);
            int colour = i == 0 ? GOLD : AMBER;
            line += i == 0 ? 13 : ROW; // a wider gap under the header row
            text(font, Integer.toString(i + 1), PLACE, line, colour, pose, buffers);
            // Names are clipped to 60 font px, or 52 when a star follows, so they never reach the
            // points column.
            String who = font.plainSubstrByWidth(entry.name(), 60 - (honour && entry.best() ? 8 : 0));
            text(font, who, NAME, line, colour, pose, buffers);
            if (honour && entry.best()) {
                // on the last board, a star marks the entry flagged as best
                text(font, "\u2605", NAME + font.width(who) + 2, line, GOLD, pose, buffers);
            }
            right(font, Integer.toString(entry.points()), POINTS, line, colour, pose, buffers);
            right(font, entry.knockdowns() + "/" + entry.targets(), DOWN, line, colour, pose, buffers);
            right(font, Integer.toString(entry.criticals()), HEADS, line, colour, pose, buffers);
            right(font, time(entry.ticks()), TIME, line, colour, pose, buffers);
        }
        if (entries.isEmpty()) {
            String empty = Component.translatable("gui.arsenal_of_weapons.scoreboard.empty").getString();
            // The message sits 24 px below the header row.
            text(font, empty, MIDDLE - font.width(empty) / 2, line + 24, DIM, pose, buffers);
        }

        pose.popPose();
    }

    /** A run's time on the board: seconds under a minute, then minutes and seconds. */
    static String time(long ticks) {
        // Assumes 20 ticks per second. Examples: 90 ticks gives "4.50", 1234 ticks gives "1:01.7",
        // and ten minutes or more drops to whole seconds, as in "10:00".
        double seconds = ticks / 20.0;
        if (seconds < 60) {
            return String.format(Locale.ROOT, "%.2f", seconds);
        }
        // Rounded to tenths first, so 119.95 seconds shows as 2:00.0 and not 1:60.0.
        if (seconds < 600) seconds = Math.round(seconds * 10) / 10.0;
        int mins = (int) (seconds / 60);
        return mins < 10 ? String.format(Locale.ROOT, "%d:%04.1f", mins, seconds - mins * 60)
                : String.format(Locale.ROOT, "%d:%02d", mins, (int) (seconds - mins * 60));
    }

    private static void text(Font font, String s, int x, int y, int colour, PoseStack pose, MultiBufferSource buffers) {
        font.drawInBatch8xOutline(FormattedCharSequence.forward(s, Style.EMPTY), x, y, colour, GLOW,
                pose.last().pose(), buffers, LightTexture.FULL_BRIGHT);
    }

    /** Right-align against a column's right edge. */
    private static void right(Font font, String s, int rightX, int y, int colour, PoseStack pose, MultiBufferSource buffers) {
        text(font, s, rightX - font.width(s), y, colour, pose, buffers);
    }

    /** The board's mesh, authored at 100 units per block. */
    static void model(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        var mesh = Meshes.get(Meshes.id("block", "range_scoreboard"));
        // Without the mesh the panel is skipped, but the text is still drawn.
        if (mesh == null) {
            return;
        }
        pose.pushPose();
        // Scales the mesh from 100 units per block down to 1.
        pose.scale(0.01f, 0.01f, 0.01f);
        MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(RangeScoreboardBlockEntity scoreboard) {
        // The box covers the 3-block-wide board centred on the block and 2.2 blocks of height,
        // which takes in text starting at 1.925.
        return new AABB(scoreboard.getBlockPos()).inflate(1.5, 0, 1.5).expandTowards(0, 1.2, 0);
    }
}

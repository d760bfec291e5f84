/*
 * Renders a range or course station block: its mesh, then three centred text rows on the block's
 * screen face. render turns the pose stack to the block's facing and draws the mesh through model.
 * It then moves and tilts onto the screen plane chosen by the block's mount. The rows come from
 * one of three states: paper-track setup, a running or finished run, or idle. sheet words the
 * paper state from a target carrier on the track, and centred scales, clips and draws each row;
 * model needs only a block and a pose stack, not a block entity.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.range.CourseStationBlockEntity;
import dev.zenlara.weapons.range.RangeStationBlock;
import dev.zenlara.weapons.range.RangeStationBlockEntity;
import dev.zenlara.weapons.range.TargetCarrier;
import dev.zenlara.weapons.range.TargetTrackBlock;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/** Draws the station block model and three lines of text on its screen. */
public class StationRenderer implements BlockEntityRenderer<RangeStationBlockEntity> {

    /**
     * Lean of the two sloped screen mounts, used as the tilt in the first two SCREENS rows.
     */
    static final float SLOPE = 26.57F;                 // degrees leaning back
    /**
     * Rows are indexed by the block's mount ordinal. The tilt becomes an X rotation of -(90 -
     * tilt): 90 gives no turn and an upright screen, while SLOPE gives -63.43 degrees.
     */
    private static final float[][] SCREENS = {         // y, z, tilt in degrees, per mount
        {1.2579F, -0.0491F, SLOPE},
        {0.2099F, -0.0491F, SLOPE},
        {0.6800F, -0.4160F, 90.0F}
    };

    /**
     * Caches each block's mesh id, keyed by Block instance identity, so the registry lookup and id
     * build run once per block type.
     */
    private static final Map<Block, ResourceLocation> MESHES = new IdentityHashMap<>();

    /**
     * AMBER is the top row's default and the bottom row's colour, DIM is the middle row's, and
     * GREEN replaces AMBER on the top row while a run is going.
     */
    private static final int AMBER = 0xFFFFB238;
    private static final int DIM = 0xFFB0782A;
    private static final int GREEN = 0xFF7CFF8A;

    @Override
    public void render(RangeStationBlockEntity station, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Direction front = station.getBlockState().getValue(RangeStationBlock.FACING);
        Block block = station.getBlockState().getBlock();
        // Blocks that are not a RangeStationBlock fall back to the first mount row.
        float[] screen = SCREENS[block instanceof RangeStationBlock b ? b.mount.ordinal() : 0];
        pose.pushPose();
        // Moves to the block's horizontal centre so the facing turn spins around it; y stays at
        // the block floor.
        pose.translate(0.5F, 0.0F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(-front.toYRot()));
        // The mesh is drawn before the screen transforms, so it gets only the centring and the
        // facing turn.
        model(block, pose, buffers, light, overlay);
        pose.translate(0.0F, screen[0], screen[1]);
        pose.mulPose(Axis.XP.rotationDegrees(-(90.0F - screen[2])));
        // Lifts the text 0.002 off the screen plane so it does not depth-fight the mesh surface.
        pose.translate(0.0F, 0.0F, 0.002F);
        float scale = 0.0034F;
        // Negative y flips the axis because the font lays text out downward; at 0.0034 per font
        // unit the 104-unit row width spans about 0.35 blocks.
        pose.scale(scale, -scale, scale);

        Font font = Minecraft.getInstance().font;
        int top = AMBER;
        double seconds = station.seconds(partialTick);
        // Paper-track mode applies only to a plain range station with no linked targets; courses
        // and linked stations never query the track.
        TargetTrackBlock.Run run = station instanceof CourseStationBlockEntity || station.linked() > 0
            ? null : station.track(station.getLevel());
        String row0;
        String row1;
        String row2;
        if (run != null) {
            // reach[1] is floored to whole blocks. A stored distance of 0 or less means the far
            // end and shows reach, and a larger one is capped at it: reach 23.7 with distance 30
            // shows 23.
            int reach = (int) Math.floor(station.reach(run)[1]);
            row0 = Component.translatable("gui.arsenal_of_weapons.station.blocks",
                station.distance() > 0 ? Math.min(station.distance(), reach) : reach).getString();
            row1 = Component.translatable("gui.arsenal_of_weapons.station.paper").getString();
            row2 = Component.translatable(sheet(station, run)).getString();
        } else if (station.running() || station.finished()) {
            // Right-aligned in six characters with two decimals, so 3.456 seconds shows as "
            // 3.46".
            row0 = String.format(Locale.ROOT, "%6.2f", seconds);
            if (station.running()) top = GREEN;
            // The foul count joins the tally only when there was at least one foul.
            row1 = station.fouls() > 0
                ? Component.translatable("gui.arsenal_of_weapons.station.tally_fouls",
                    station.knockdowns(), station.total(), station.criticals(),
                    station.fouls()).getString()
                : Component.translatable("gui.arsenal_of_weapons.station.tally",
                    station.knockdowns(), station.total(), station.criticals()).getString();
            row2 = station.shooter();
            // A positive rank puts "#", the rank and two spaces ahead of the shooter name.
            if (station.lastRank() > 0) row2 = "#" + station.lastRank() + "  " + row2;
            // While a course runs, the progress line replaces the shooter. Both numbers are
            // shifted up by one, so 0 reached of 3 sections reports 1 and 4.
            if (station.running() && station instanceof CourseStationBlockEntity course)
                row2 = Component.translatable(course.clockWaiting()
                        ? "gui.arsenal_of_weapons.course.to_start" : "gui.arsenal_of_weapons.course.area",
                    course.reached() + 1, course.sections.size() + 1).getString();
        } else {
            row0 = "--.--";
            if (station instanceof CourseStationBlockEntity course) {
                row1 = Component.translatable("gui.arsenal_of_weapons.course.sections",
                    course.sections.size()).getString();
                // The program prompt shows only when nothing is linked and finishSection() is
                // negative; either one being set is enough for ready.
                row2 = Component.translatable(station.linked() == 0 && course.finishSection() < 0
                    ? "gui.arsenal_of_weapons.course.program_it"
                    : "gui.arsenal_of_weapons.station.ready").getString();
            } else {
                row1 = Component.translatable("gui.arsenal_of_weapons.station.targets",
                    station.linked()).getString();
                row2 = Component.translatable(station.linked() == 0
                    ? "gui.arsenal_of_weapons.station.link"
                    : "gui.arsenal_of_weapons.station.ready").getString();
            }
        }

        // Rows sit at font y -19, -3 and 8 around the screen origin, and the top row is drawn 1.6
        // times larger.
        centred(font, row0, -19, top, pose, buffers, 1.6F);
        centred(font, row1, -3, DIM, pose, buffers, 1.0F);
        centred(font, row2, 8, AMBER, pose, buffers, 1.0F);
        pose.popPose();
    }

    /** Translation key for the state of the paper sheet on the track. */
    private static String sheet(RangeStationBlockEntity station, TargetTrackBlock.Run run) {
        // The search box spans the run's first to last block, stretched 8 blocks down and 2 up;
        // only the first carrier found in it counts.
        AABB along = new AABB(run.first()).minmax(new AABB(run.last()))
            .expandTowards(0.0, -8.0, 0.0).expandTowards(0.0, 2.0, 0.0);
        TargetCarrier carrier = station.getLevel() == null ? null
            : station.getLevel().getEntitiesOfClass(TargetCarrier.class, along)
                .stream().findFirst().orElse(null);
        // No carrier, or one holding no paper, gives the clip prompt; otherwise the carrier being
        // out decides between downrange and ready.
        if (carrier == null || carrier.paper().isEmpty())
            return "gui.arsenal_of_weapons.station.clip_one";
        return carrier.out()
            ? "gui.arsenal_of_weapons.station.downrange"
            : "gui.arsenal_of_weapons.station.ready";
    }

    private static void centred(Font font, String text, int y, int colour,
                                PoseStack pose, MultiBufferSource buffers, float size) {
        pose.pushPose();
        pose.scale(size, size, size);
        // Clips against 104 units after scaling, so larger rows keep fewer characters: at size 1.6
        // the limit is 65 units.
        text = font.plainSubstrByWidth(text, (int) (104 / size));
        // The left edge sits at minus half the width, centring the text on x 0, and y is divided
        // by size so the row lands at its unscaled y. Full-bright light keeps the text lit
        // whatever the world light, and it has no shadow.
        font.drawInBatch(text, -font.width(text) / 2f, y / size, colour, false,
            pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

    static void model(Block block, PoseStack pose, MultiBufferSource buffers,
                      int light, int overlay) {
        // The id is built from the block's registry path under "block"; Meshes.get may return
        // null, and then nothing is drawn.
        Mesh mesh = Meshes.get(MESHES.computeIfAbsent(block,
            b -> Meshes.id("block", BuiltInRegistries.BLOCK.getKey(b).getPath())));
        if (mesh == null) return;
        pose.pushPose();
        // Mesh coordinates are scaled by a hundredth, so 100 mesh units span one block.
        pose.scale(0.01F, 0.01F, 0.01F);
        MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
        pose.popPose();
    }
}

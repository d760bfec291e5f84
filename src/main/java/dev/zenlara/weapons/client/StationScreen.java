/*
 * Shows a station's state and sends its controls to the server as Net.Station packets keyed by the
 * block position. The screen holds only that position and looks the block entity up again on every
 * call to station(), so what it shows follows the client's copy of that entity. kindOf picks one
 * of three layouts (course, paper-only lane or full lane), and init lays out buttons and sliders
 * for it. tick closes the screen once the block entity is gone and rebuilds the widgets when the
 * layout changes. render draws text lines over a panel whose height comes from the current layout.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.net.Net;
import dev.zenlara.weapons.range.CourseStationBlockEntity;
import dev.zenlara.weapons.range.RangeStationBlockEntity;
import dev.zenlara.weapons.range.TargetTrackBlock;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** Control screen for a range or course station. */
public class StationScreen extends Screen {

    /**
     * Panel width in GUI pixels; content is inset by MARGIN on each side, leaving 240 pixels for
     * text and full-width sliders.
     */
    private static final int W = 260;
    private static final int MARGIN = 10;

    /**
     * PAPER fills the panel and EDGE is its border; INK is main text, DIM secondary text, and
     * GREEN marks the clock while running.
     */
    private static final int PAPER = 0xFF1E1A14;
    private static final int EDGE = 0xFF6B5A3A;
    private static final int INK = 0xFFFFC46B;
    private static final int DIM = 0xFFA88A55;
    private static final int GREEN = 0xFF8DF7A0;

    private final BlockPos pos;

    /**
     * Each layout carries its panel height, which both centres the panel vertically and sizes its
     * background.
     */
    private enum Kind {
        LANE(212), PAPER(128), COURSE(178);
        final int height;
        Kind(int height) { this.height = height; }
    }

    /** Layout the current widgets were built for; tick rebuilds them when it changes. */
    private Kind kind = Kind.LANE;

    /**
     * The course flag only picks the title; the layout comes from kindOf.
     */
    private StationScreen(BlockPos pos, boolean course) {
        super(Component.translatable(course
            ? "gui.arsenal_of_weapons.course"
            : "gui.arsenal_of_weapons.station"));
        this.pos = pos;
    }

    /**
     * The course check reads the block entity at pos once when opening; with no level loaded the
     * screen takes the plain station title.
     */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new StationScreen(pos,
            mc.level != null && mc.level.getBlockEntity(pos) instanceof CourseStationBlockEntity));
    }

    /**
     * Returns null when the client has no level or the block at pos holds no station block entity;
     * callers treat null as the station being gone.
     */
    private RangeStationBlockEntity station() {
        return minecraft == null || minecraft.level == null
                || !(minecraft.level.getBlockEntity(pos) instanceof RangeStationBlockEntity station)
            ? null : station;
    }

    /** Layout for the station's current state. */
    private static Kind kindOf(RangeStationBlockEntity station) {
        // A course station always takes the course layout; otherwise paperOnly decides, and a null
        // station falls to the lane layout.
        if (station instanceof CourseStationBlockEntity) return Kind.COURSE;
        return station != null && station.paperOnly(station.getLevel())
            ? Kind.PAPER : Kind.LANE;
    }

    private int left() { return (width - W) / 2; }

    /**
     * Reads kind, so kind must be set before any widget position is computed, as init does.
     */
    private int top() { return (height - kind.height) / 2; }

    @Override
    protected void init() {
        RangeStationBlockEntity station = station();
        kind = kindOf(station);
        int x = left();
        int y = top();
        // Buttons are 116 wide: the left one sits at x+10 and the right at x+134, ending at x+250,
        // the inner edge of the right margin.
        switch (kind) {
            case PAPER -> paper(y + 52);
            case COURSE -> {
                button(x + MARGIN, y + 90, "start", Net.Station.START);
                button(x + 130 + 4, y + 90, "stop", Net.Station.STOP);
                addRenderableWidget(Button.builder(
                    Component.translatable("gui.arsenal_of_weapons.course.program_button"),
                    b -> MachineScreens.open(pos))
                    .bounds(x + MARGIN, y + 148, W - MARGIN * 2, 20).build());
            }
            default -> {
                button(x + MARGIN, y + 90, "start", Net.Station.START);
                button(x + 130 + 4, y + 90, "stop", Net.Station.STOP);
                // The full lane stacks the paper controls below start and stop.
                paper(y + 134);
            }
        }
    }

    /** Distance and height sliders plus send and recall buttons for the paper target. */
    private void paper(int yd) {
        // Rows are 24 pixels apart: distance, then height, then send and recall side by side.
        int x = left();
        addRenderableWidget(new Distance(x + MARGIN, yd, W - MARGIN * 2));
        addRenderableWidget(new Height(x + MARGIN, yd + 24, W - MARGIN * 2));
        button(x + MARGIN, yd + 48, "send", Net.Station.SEND);
        button(x + 130 + 4, yd + 48, "recall", Net.Station.RECALL);
    }

    /** Slider for how far down the track the paper goes, in blocks. */
    private final class Distance extends AbstractSliderButton {

        /**
         * near and far are the whole-block ends of the slider; sent holds the last value sent or
         * seeded, -1 until a track is found.
         */
        private int near = 0;
        private int far = 0;
        private int sent = -1;

        Distance(int x, int y, int width) {
            super(x, y, width, 20, Component.empty(), 1.0);
            RangeStationBlockEntity station = station();
            TargetTrackBlock.Run rail = station == null ? null : station.track(station.getLevel());
            // Without a track the slider is inactive and shows the distance_none message.
            if (rail == null) {
                active = false;
            } else {
                double[] reach = station.reach(rail);
                // near rounds up and is at least 1, far rounds down and is never below near: a
                // reach of 2.3 to 17.8 gives 3 to 17.
                near = (int) Math.ceil(Math.max(1.0, reach[0]));
                far = Math.max(near, (int) Math.floor(reach[1]));
                // A stored distance of 0 or less starts at far; otherwise it is clamped, and 10
                // over 3..17 gives value 7/14 = 0.5. A single-block range sets value 1.0.
                int now = station.distance() <= 0
                    ? far : Mth.clamp(station.distance(), near, far);
                value = far == near ? 1.0 : (double) (now - near) / (far - near);
                // Seeding sent with the starting block means moves that still round to it send
                // nothing.
                sent = now;
            }
            updateMessage();
        }

        /**
         * Maps the slider fraction back to the nearest whole block.
         */
        private int blocks() { return near + (int) Math.round(value * (far - near)); }

        @Override
        protected void updateMessage() {
            setMessage(active
                ? Component.translatable("gui.arsenal_of_weapons.station.distance",
                    blocks())
                : Component.translatable("gui.arsenal_of_weapons.station.distance_none"));
        }

        @Override
        protected void applyValue() {
            int now = blocks();
            // Dragging calls applyValue on every small move; a packet goes out only when the
            // rounded block count changes.
            if (now == sent) return;
            sent = now;
            // 0 stands for the far end of the track.
            PacketDistributor.sendToServer(
                new Net.Station(pos, Net.Station.DISTANCE, now >= far ? 0 : now));
        }
    }

    /** Slider for the sheet height, in tenths of a block. */
    private final class Height extends AbstractSliderButton {

        /**
         * low and high bound the height in tenths of a block; sent follows the same rule as in
         * Distance.
         */
        private int low = 0;
        private int high = 0;
        private int sent = -1;

        Height(int x, int y, int width) {
            super(x, y, width, 20, Component.empty(), 0.0);
            RangeStationBlockEntity station = station();
            TargetTrackBlock.Run rail = station == null ? null : station.track(station.getLevel());
            if (rail == null) {
                active = false;
            } else {
                double[] range = station.heights(rail);
                // The 1e-6 nudge keeps a bound that is a whole number of tenths from moving one
                // tenth inward through rounding error in the multiplication.
                low = (int) Math.ceil(range[0] * 10 - 1.0E-6);
                high = Math.max(low, (int) Math.floor(range[1] * 10 + 1.0E-6));
                // The current sheet height is rounded to the nearest tenth and clamped, so 1.46
                // becomes 15.
                int now = Mth.clamp((int) Math.round(station.sheetHeight(rail) * 10), low, high);
                value = high == low ? 0.0 : (double) (now - low) / (high - low);
                // With only one possible height the slider sits at 0 and cannot be moved.
                active = high > low;
                sent = now;
            }
            updateMessage();
        }

        /**
         * Maps the slider fraction back to the nearest tenth.
         */
        private int tenths() { return low + (int) Math.round(value * (high - low)); }

        @Override
        protected void updateMessage() {
            // sent stays -1 when no track was found, which selects the none message; otherwise the
            // value shows with one decimal, 15 as "1.5".
            setMessage(sent < 0
                ? Component.translatable("gui.arsenal_of_weapons.station.height_none")
                : Component.translatable("gui.arsenal_of_weapons.station.height",
                    String.format(Locale.ROOT, "%.1f", tenths() / 10.0)));
        }

        @Override
        protected void applyValue() {
            int now = tenths();
            if (now == sent) return;
            sent = now;
            // The value goes out as whole tenths, unlike the distance, which has its far-end code.
            PacketDistributor.sendToServer(new Net.Station(pos, Net.Station.HEIGHT, now));
        }
    }

    /**
     * Each button sends its action with no value, and its label key is the station prefix plus the
     * name.
     */
    private void button(int x, int y, String name, int action) {
        addRenderableWidget(Button.builder(
            Component.translatable("gui.arsenal_of_weapons.station." + name),
            b -> PacketDistributor.sendToServer(new Net.Station(pos, action)))
            .bounds(x, y, 116, 20).build());
    }

    private void line(GuiGraphics gfx, Component text, int y, int colour) {
        // Text is clipped to the 240-pixel inner width and drawn left-aligned at the margin
        // without a shadow.
        gfx.drawString(font, font.plainSubstrByWidth(text.getString(), W - MARGIN * 2),
            left() + MARGIN, y, colour, false);
    }

    @Override
    public void tick() {
        RangeStationBlockEntity station = station();
        if (station == null) {
            // The block was broken or replaced, so nothing is left to control.
            onClose();
        } else if (kindOf(station) != kind) {
            // The controls follow the station's current layout.
            rebuildWidgets();
        }
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(gfx, mouseX, mouseY, partialTick);
        int x = left();
        int y = top();
        // The border is the panel rectangle grown by two pixels on every side, drawn before the
        // fill.
        gfx.fill(x - 2, y - 2, x + W + 2, y + kind.height + 2, EDGE);
        gfx.fill(x, y, x + W, y + kind.height, PAPER);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and widgets first, so the text lines land on top of
        // them.
        super.render(gfx, mouseX, mouseY, partialTick);
        RangeStationBlockEntity station = station();
        // Stops drawing if the station is gone before the next tick closes the screen.
        if (station == null) return;
        int y = top();
        line(gfx, title, y + 8, INK);
        TargetTrackBlock.Run run = station.track(station.getLevel());
        // The paper layout shows only its description and the track length, then returns before
        // the lane and course lines.
        if (kind == Kind.PAPER) {
            line(gfx, Component.translatable("gui.arsenal_of_weapons.station.paper_lane"),
                y + 22, DIM);
            line(gfx, Component.translatable("gui.arsenal_of_weapons.station.track",
                run == null ? 0 : run.length()), y + 38, DIM);
            return;
        }
        CourseStationBlockEntity course = station instanceof CourseStationBlockEntity c ? c : null;
        // Courses show the start area and section count; lanes show how many targets are linked.
        line(gfx, course != null
            ? Component.translatable("gui.arsenal_of_weapons.course.line",
                course.startArea(), course.sections.size())
            : Component.translatable("gui.arsenal_of_weapons.station.course", station.linked()),
            y + 22, DIM);
        line(gfx, Component.translatable(station.hasBoard()
            ? "gui.arsenal_of_weapons.station.board"
            : "gui.arsenal_of_weapons.station.no_board"), y + 34, DIM);
        double seconds = station.seconds(partialTick);
        // A negative time shows "--.--" and 12.3 seconds shows "12.30 s"; a waiting clock replaces
        // either with its own message.
        String clock = seconds < 0 ? "--.--" : String.format(Locale.ROOT, "%.2f s", seconds);
        if (station.clockWaiting())
            clock = Component.translatable("gui.arsenal_of_weapons.course.clock_waits").getString();
        line(gfx, Component.literal(clock), y + 50, station.running() ? GREEN : INK);
        // The tally and score lines appear only once a run has started or finished.
        if (station.running() || station.finished()) {
            line(gfx, station.fouls() > 0
                ? Component.translatable("gui.arsenal_of_weapons.station.tally_fouls",
                    station.knockdowns(), station.total(), station.criticals(), station.fouls())
                : Component.translatable("gui.arsenal_of_weapons.station.tally",
                    station.knockdowns(), station.total(), station.criticals()), y + 62, INK);
            int points = station.points();
            // The ranked wording adds the rank only when lastRank is positive.
            line(gfx, station.lastRank() > 0
                ? Component.translatable("gui.arsenal_of_weapons.station.ranked",
                    station.shooter(), points, station.lastRank())
                : Component.translatable("gui.arsenal_of_weapons.station.points",
                    station.shooter(), points), y + 74, DIM);
        }
        // Courses show sections reached and, during or after a run, the miss count, bright when
        // any were missed; they return before the track line.
        if (course != null) {
            line(gfx, Component.translatable("gui.arsenal_of_weapons.course.reached",
                course.reached(), course.sections.size()), y + 120, DIM);
            if (course.running() || course.finished()) line(gfx,
                Component.translatable("gui.arsenal_of_weapons.course.missed", course.misses()),
                y + 132, course.misses() > 0 ? INK : DIM);
            return;
        }
        // Lanes end with the track length, or a no-track message when none is found.
        line(gfx, run == null
            ? Component.translatable("gui.arsenal_of_weapons.station.no_track")
            : Component.translatable("gui.arsenal_of_weapons.station.track", run.length()),
            y + 120, DIM);
    }

    /**
     * Not a pause screen, so a single-player game keeps ticking while it is open and the clock
     * keeps counting.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

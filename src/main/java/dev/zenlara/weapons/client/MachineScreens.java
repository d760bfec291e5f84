/*
 * Opens a client-side settings panel for the machine block entity at a position, choosing the
 * panel by the entity's type. Each panel builds its widgets in init from the entity's current
 * fields and draws live readings in render. Most panels pack their fields into a tag in
 * settings(), and send() posts it with the position and an action code. Panel keeps a sent flag so
 * that closing posts the tag with action 0 only when no button has posted it already. The course
 * panel works differently: each of its buttons posts one edit at once, and tick rebuilds the rows
 * whenever a string built from the station's data changes.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.EmpTowerBlockEntity;
import dev.zenlara.weapons.missile.launcher.Machine;
import dev.zenlara.weapons.missile.launcher.RadarStationBlockEntity;
import dev.zenlara.weapons.net.Net;
import dev.zenlara.weapons.range.CourseStationBlockEntity;

import java.util.Locale;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The machines' screens. Each panel sends its settings to the server when it
 * closes, however it was closed, unless a button already sent them.
 */
public final class MachineScreens {
    /**
     * Colours are ARGB with a fully opaque alpha byte. PAPER fills the pane and EDGE frames it,
     * INK and DIM are for text, and RED and AMBER mark warnings, contacts and highlighted rows.
     */
    private static final int PAPER = 0xFF1B2420;
    private static final int EDGE = 0xFF4E6B58;
    private static final int INK = 0xFF8DF7B0;
    private static final int DIM = 0xFF5FA07A;
    private static final int RED = 0xFFFF5A48;
    private static final int AMBER = 0xFFFFC14A;

    /** Opens the panel that fits the block entity at this position, if any. */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Only the client level's block entity is read. No level, no entity, or an entity of any
        // other type opens nothing.
        BlockEntity entity = mc.level.getBlockEntity(pos);
        if (entity instanceof CruiseLauncherBlockEntity launcher) mc.setScreen(new Cruise(launcher));
        else if (entity instanceof RadarStationBlockEntity radar) mc.setScreen(new Radar(radar));
        else if (entity instanceof EmpTowerBlockEntity tower) mc.setScreen(new Emp(tower));
        else if (entity instanceof CourseStationBlockEntity course) mc.setScreen(new Program(course));
    }

    /**
     * The panels' shared frame: a framed pane, number fields, and the packet that
     * carries the settings, addressed by the machine's position.
     */
    private abstract static class Panel extends Screen {
        /**
         * Addresses every packet the panel sends, so the server can find which machine to apply
         * the settings to.
         */
        final BlockPos pos;
        final int w;
        final int h;
        /**
         * Set by send. removed() checks it so that a panel closed by its act button does not post
         * a second packet with action 0.
         */
        private boolean sent;

        Panel(String title, BlockPos pos, int w, int h) {
            super(Component.translatable(title));
            this.pos = pos;
            this.w = w;
            this.h = h;
        }

        /**
         * Centres the pane horizontally; with a 480-wide screen and a 220-wide pane the left edge
         * is at 130.
         */
        int left() {
            return (this.width - this.w) / 2;
        }

        int top() {
            return (this.height - this.h) / 2;
        }

        /** Everything this screen is setting, as the machine stores it. */
        abstract CompoundTag settings();

        /**
         * Sends the settings with an action code: ACT from the fire button, 0 when
         * the panel closes without having sent.
         */
        void send(int action) {
            // settings() is called at the moment of sending, so it reads whatever the fields hold
            // at that moment.
            PacketDistributor.sendToServer(new Net.SetMachine(pos, settings(), action));
            sent = true;
        }

        /** A button that sends with action ACT and closes the panel. */
        Button act(String label, int x, int y, int width) {
            // The order inside the handler matters. send sets the sent flag first, so the
            // removed() triggered by onClose sends nothing. If the order were swapped, an action-0
            // packet would go out before the ACT one.
            return addRenderableWidget(Button.builder(Component.translatable(label),
                    b -> {
                        send(Machine.ACT);
                        onClose();
                    }).bounds(x, y, width, 20).build());
        }

        EditBox number(int x, int y, int value) {
            // Uses the default field width of 80 pixels.
            return number(x, y, 80, value);
        }

        EditBox number(int x, int y, int wide, int value) {
            EditBox box = new EditBox(this.font, x, y, wide, 16, Component.empty());
            // Nine characters at most keeps every value within int range: the largest input is
            // 999,999,999, and a negative one is at most -99,999,999.
            box.setMaxLength(9);
            // Rejects any edit that would not be an optional leading minus followed by digits.
            // Letters, spaces, plus signs and decimal points cannot be typed, but an empty field
            // or a lone minus can.
            box.setFilter(s -> s.matches("-?\\d*"));
            box.setValue(Integer.toString(value));
            return addRenderableWidget(box);
        }

        /** A field that does not parse, such as an empty one or a lone minus, reads as zero. */
        static int read(EditBox box) {
            try {
                // Because of the length limit and the filter, the only failures are an empty field
                // and a lone "-"; parsing never overflows.
                return Integer.parseInt(box.getValue());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }

        @Override
        public void removed() {
            // Runs however the screen goes away, including Escape or another screen replacing it.
            // The flag makes the settings go out exactly once.
            if (!sent) send(0);
        }

        @Override
        public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            // The border is drawn as a rectangle 2 pixels larger on every side, and PAPER is then
            // filled over its inside. Only the 2-pixel EDGE margin stays visible, so the two fills
            // must stay in this order.
            super.renderBackground(gui, mouseX, mouseY, partial);
            gui.fill(left() - 2, top() - 2, left() + w + 2, top() + h + 2, EDGE);
            gui.fill(left(), top(), left() + w, top() + h, PAPER);
        }

        void label(GuiGraphics gui, String key, int x, int y, int colour, Object... args) {
            // Fills the translation's placeholders from args and draws the text without a shadow.
            gui.drawString(font, Component.translatable(key, args), x, y, colour, false);
        }

        @Override
        public boolean isPauseScreen() {
            // Not pausing keeps the world ticking in single player while a panel is open, so the
            // radar sweep, contacts and charge bar stay live.
            return false;
        }
    }

    /** Target coordinates, frequency, and the launch button. */
    private static final class Cruise extends Panel {
        private final CruiseLauncherBlockEntity launcher;
        private EditBox x, y, z, frequency;

        Cruise(CruiseLauncherBlockEntity launcher) {
            // Pane of 220 by 152 pixels; the fields sit in a column at left + 120.
            super("gui.arsenal_of_weapons.cruise_launcher", launcher.getBlockPos(), 220, 152);
            this.launcher = launcher;
        }

        @Override
        protected void init() {
            int l = left(), t = top();
            // The fields start from the launcher's stored target and frequency, so closing without
            // edits sends back the same values.
            x = number(l + 120, t + 32, launcher.targetX);
            y = number(l + 120, t + 52, launcher.targetY);
            z = number(l + 120, t + 72, launcher.targetZ);
            frequency = number(l + 120, t + 92, launcher.frequency);
            act("gui.arsenal_of_weapons.launcher.launch", l + 60, t + 122, 100);
            // Puts the cursor in the X field so typing can start at once.
            setInitialFocus(x);
        }

        @Override
        CompoundTag settings() {
            CompoundTag out = new CompoundTag();
            // A field that does not parse goes out as 0 under its key.
            out.putInt("X", read(x));
            out.putInt("Y", read(y));
            out.putInt("Z", read(z));
            out.putInt("Frequency", read(frequency));
            return out;
        }

        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            super.render(gui, mouseX, mouseY, partial);
            int l = left(), t = top();
            gui.drawString(font, this.title, l + 10, t + 8, INK, false);
            // The status line turns red when no missile is loaded; otherwise it names the loaded
            // missile.
            if (launcher.missile().isEmpty()) {
                label(gui, "gui.arsenal_of_weapons.cruise_launcher.empty", l + 10, t + 18, RED);
            } else {
                gui.drawString(font, Component.translatable("gui.arsenal_of_weapons.cruise_launcher.loaded",
                        launcher.missile().getHoverName()), l + 10, t + 18, DIM, false);
            }
            label(gui, "gui.arsenal_of_weapons.launcher.x", l + 10, t + 36, INK);
            label(gui, "gui.arsenal_of_weapons.cruise_launcher.y", l + 10, t + 56, INK);
            label(gui, "gui.arsenal_of_weapons.launcher.z", l + 10, t + 76, INK);
            label(gui, "gui.arsenal_of_weapons.launcher.frequency", l + 10, t + 96, INK);
            // The limits only fill in the reach text; nothing on this screen holds the fields to
            // them.
            label(gui, "gui.arsenal_of_weapons.cruise_launcher.reach", l + 10, t + 110, DIM,
                    CruiseLauncherBlockEntity.NEAREST, CruiseLauncherBlockEntity.FURTHEST);
        }
    }

    /** The scope with its sweep and contacts, plus range, alarm, frequency and redstone. */
    private static final class Radar extends Panel {
        /**
         * Half the scope's side in pixels, which is also the outer ring's radius; the scope is 144
         * pixels square.
         */
        private static final int SCOPE = 72;
        private final RadarStationBlockEntity radar;
        private EditBox range, alarm, frequency;
        private boolean redstone;

        Radar(RadarStationBlockEntity radar) {
            super("gui.arsenal_of_weapons.radar_station", radar.getBlockPos(), 300, 176);
            this.radar = radar;
            // Copied once in the constructor rather than in init, so a toggled value survives any
            // later rebuild of the widgets.
            this.redstone = radar.redstone;
        }

        @Override
        protected void init() {
            int l = left(), t = top();
            range = number(l + 236, t + 28, 56, radar.range);
            alarm = number(l + 236, t + 52, 56, radar.alarm);
            frequency = number(l + 236, t + 76, 56, radar.frequency);
            // Toggling only flips the local flag and relabels the button. The new value reaches
            // the server with the other settings when the panel closes.
            addRenderableWidget(Button.builder(redstoneLabel(), b -> {
                redstone = !redstone;
                b.setMessage(redstoneLabel());
            }).bounds(l + 170, t + 100, 120, 20).build());
        }

        private Component redstoneLabel() {
            return Component.translatable(redstone
                    ? "gui.arsenal_of_weapons.radar.redstone_on"
                    : "gui.arsenal_of_weapons.radar.redstone_off");
        }

        @Override
        CompoundTag settings() {
            CompoundTag out = new CompoundTag();
            out.putInt("Range", read(range));
            out.putInt("Alarm", read(alarm));
            out.putInt("Frequency", read(frequency));
            out.putBoolean("Redstone", redstone);
            return out;
        }

        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            super.render(gui, mouseX, mouseY, partial);
            int l = left(), t = top();
            // The centre sits at left + 82 and top + 94, so the 144-pixel scope spans left + 10 to
            // left + 154.
            int cx = l + 10 + SCOPE, cy = t + 22 + SCOPE;
            gui.drawString(font, this.title, l + 10, t + 8, INK, false);
            gui.fill(cx - SCOPE, cy - SCOPE, cx + SCOPE, cy + SCOPE, 0xFF0A120E);
            ring(gui, cx, cy, SCOPE, DIM);
            ring(gui, cx, cy, SCOPE / 2, 0xFF2E5040);
            // Pixels per block, taken from the range stored on the station rather than the value
            // being typed. The floor of 1 avoids dividing by zero or a negative range. With a
            // range of 144 the scale is 0.5, so an alarm of 96 gives a ring of radius 48.
            float scale = (float) SCOPE / Math.max(1, radar.range);
            ring(gui, cx, cy, Math.round(radar.alarm * scale), RED);
            gui.drawString(font, "N", cx - 2, cy - SCOPE + 2, DIM, false);
            // One full turn of the sweep every 60 game ticks.
            float sweep = ((Minecraft.getInstance().level.getGameTime() % 360) + partial) * 6f * Mth.DEG_TO_RAD;
            // Sine gives x and minus cosine gives y, so angle 0 points up toward the N label and
            // the line turns clockwise. The line is made of 72 single-pixel dots from the centre
            // outward.
            for (int i = 0; i < SCOPE; i++) {
                int px = cx + Math.round(Mth.sin(sweep) * i);
                int py = cy - Math.round(Mth.cos(sweep) * i);
                dot(gui, px, py, 1, 0xFF3FA36A);
            }
            for (RadarStationBlockEntity.Contact c : radar.contacts) {
                // Contact x and z are scaled as offsets from the centre. Larger z is drawn lower,
                // so north, which is negative z, is at the top, matching the N label.
                int px = cx + Math.round(c.x() * scale);
                int py = cy + Math.round(c.z() * scale);
                // A 3-by-3 square centred on the point, red for a threat and amber otherwise.
                dot(gui, px - 1, py - 1, 3, c.threat() ? RED : AMBER);
            }
            // The station's own marker is drawn last so it stays on top of the sweep and contacts.
            dot(gui, cx - 1, cy - 1, 3, INK);

            label(gui, "gui.arsenal_of_weapons.radar.range", l + 170, t + 32, INK);
            label(gui, "gui.arsenal_of_weapons.radar.alarm", l + 170, t + 56, INK);
            label(gui, "gui.arsenal_of_weapons.launcher.frequency", l + 170, t + 80, INK);
            // The threat count picks both the message and its colour, and also fills the message.
            int threats = radar.threats();
            label(gui, threats > 0 ? "gui.arsenal_of_weapons.radar.threats" : "gui.arsenal_of_weapons.radar.clear",
                    l + 170, t + 128, threats > 0 ? RED : DIM, threats);
            label(gui, "gui.arsenal_of_weapons.radar.seen", l + 170, t + 140, DIM, radar.contacts.size());
        }

        private static void ring(GuiGraphics gui, int cx, int cy, int r, int colour) {
            if (r <= 0) return;
            // Four dots per pixel of radius with a floor of 24. A radius of 72 gives 288 dots, and
            // a radius of 3 still gets 24.
            int steps = Math.max(24, r * 4);
            for (int i = 0; i < steps; i++) {
                // The steps cover one full circle.
                float angle = i * Mth.TWO_PI / steps;
                dot(gui, cx + Math.round(Mth.cos(angle) * r), cy + Math.round(Mth.sin(angle) * r), 1, colour);
            }
        }

        private static void dot(GuiGraphics gui, int x, int y, int size, int colour) {
            // The square's top-left corner is at x, y.
            gui.fill(x, y, x + size, y + size, colour);
        }
    }

    /** Radius, effect mode, frequency, the charge bar and the fire button. */
    private static final class Emp extends Panel {
        private final EmpTowerBlockEntity tower;
        private EditBox radius, frequency;
        private int mode;

        Emp(EmpTowerBlockEntity tower) {
            super("gui.arsenal_of_weapons.emp_tower", tower.getBlockPos(), 220, 152);
            this.tower = tower;
            // The mode is held as an index into Mode.values(), which is also the form it is sent
            // in.
            this.mode = tower.mode.ordinal();
        }

        @Override
        protected void init() {
            int l = left(), t = top();
            radius = number(l + 120, t + 30, tower.radius);
            addRenderableWidget(Button.builder(modeLabel(), b -> {
                // Steps to the next mode and wraps around: with n modes, index n − 1 goes back to
                // 0.
                mode = (mode + 1) % EmpTowerBlockEntity.Mode.values().length;
                b.setMessage(modeLabel());
            }).bounds(l + 120, t + 50, 90, 20).build());
            frequency = number(l + 120, t + 74, tower.frequency);
            act("gui.arsenal_of_weapons.emp_tower.fire", l + 60, t + 122, 100);
        }

        private Component modeLabel() {
            // Locale.ROOT keeps the lower-casing the same under every system locale, so the
            // translation key always matches.
            return Component.translatable("gui.arsenal_of_weapons.emp_tower.mode."
                    + EmpTowerBlockEntity.Mode.values()[mode].name().toLowerCase(Locale.ROOT));
        }

        @Override
        CompoundTag settings() {
            CompoundTag out = new CompoundTag();
            out.putInt("Radius", read(radius));
            out.putInt("Mode", mode);
            out.putInt("Frequency", read(frequency));
            return out;
        }

        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            super.render(gui, mouseX, mouseY, partial);
            int l = left(), t = top();
            gui.drawString(font, this.title, l + 10, t + 8, INK, false);
            label(gui, "gui.arsenal_of_weapons.emp_tower.radius", l + 10, t + 34, INK,
                    EmpTowerBlockEntity.LEAST, EmpTowerBlockEntity.MOST);
            label(gui, "gui.arsenal_of_weapons.emp_tower.effect", l + 10, t + 56, INK);
            label(gui, "gui.arsenal_of_weapons.launcher.frequency", l + 10, t + 78, INK);
            // The bar is 200 pixels; a charge of 0.37 fills round(74.0) = 74 of them.
            int bar = 200, fill = Math.round(tower.charge * bar);
            gui.fill(l + 10, t + 100, l + 10 + bar, t + 108, 0xFF0A120E);
            // Brighter blue once the charge reaches 1.
            gui.fill(l + 10, t + 100, l + 10 + fill, t + 108, tower.charge >= 1f ? 0xFF56A8FF : 0xFF2C67D6);
            // The same charge, shown as a whole percentage.
            label(gui, tower.charge >= 1f ? "gui.arsenal_of_weapons.emp_tower.ready" : "gui.arsenal_of_weapons.emp_tower.charging",
                    l + 10, t + 110, DIM, Math.round(tower.charge * 100));
        }
    }

    // =====================================================================
    // The Course Program
    // =====================================================================

    /**
     * The course station's panel: the course's sections, five to a page. Every
     * button sends its edit to the server at once; the rows are rebuilt in
     * {@link #tick()} whenever the station's data no longer matches what was drawn.
     */
    private static final class Program extends Panel {
        /**
         * Five section rows per page, each 22 pixels tall.
         */
        private static final int ROWS = 5;
        private static final int ROW = 22;

        private final CourseStationBlockEntity course;
        /**
         * Kept across rebuildWidgets because it is a field; init clamps it back into range.
         */
        private int page;
        /** The state the current rows were built from. */
        private String shown = "";

        Program(CourseStationBlockEntity course) {
            super("gui.arsenal_of_weapons.course.program", course.getBlockPos(), 440, 212);
            this.course = course;
        }

        /** Everything the rows depend on: adding, cutting or editing one moves this. */
        private String state() {
            // Example state: "false:3|" followed by the gate's packed position and then
            // ",2,0,false,true" for a section with two targets and no exposure, which is not the
            // finish but starts the clock. Any change to these fields changes the string.
            StringBuilder s = new StringBuilder()
                    .append(course.running()).append(':').append(course.startArea());
            for (CourseStationBlockEntity.Section section : course.sections) {
                s.append('|').append(section.gate.asLong()).append(',').append(section.targets.size())
                        .append(',').append(section.exposure).append(',').append(section.finish).append(',').append(section.clock);
            }
            return s.toString();
        }

        private int pages() {
            // Ceiling division with a floor of one page: 0 or 5 sections give 1 page, 6 give 2,
            // and 11 give 3.
            return Math.max(1, (course.sections.size() + ROWS - 1) / ROWS);
        }

        @Override
        protected void init() {
            // Recorded before the rows are built, so tick compares the station against exactly
            // what these rows show.
            shown = state();
            // Pulls the page back after sections disappear. On the second page with 6 sections,
            // removing one leaves 5, so there is one page and the page becomes 0.
            page = Mth.clamp(page, 0, pages() - 1);
            int l = left(), t = top();
            // While the course runs, every edit button is built disabled.
            boolean editable = !course.running();

            for (int row = 0; row < ROWS; row++) {
                int i = page * ROWS + row;
                if (i >= course.sections.size()) break;
                CourseStationBlockEntity.Section section = course.sections.get(i);
                int y = t + 40 + row * ROW;
                // An exposure above zero marks a timed section; zero is shown as standing until
                // knocked down.
                boolean holding = section.exposure > 0;

                // Sends "timed" with 0 to switch to until-down, or 10 to make the section timed
                // for 10 seconds. The button is disabled on the finish section.
                op(Component.translatable(holding ? "gui.arsenal_of_weapons.course.timed"
                                : "gui.arsenal_of_weapons.course.until_down"), l + 154, y, 68,
                        editable && !section.finish, "timed", i, () -> holding ? 0 : 10);
                // Subtracts 1, or 5 with Shift held, never going below 1. From 3 with Shift it
                // sends max(1, -2) = 1.
                op(Component.literal("-"), l + 226, y, 16,
                        editable && holding && section.exposure > 1, "timed", i,
                        () -> Math.max(1, section.exposure - (hasShiftDown() ? 5 : 1)));
                // Adds 1, or 5 with Shift held. The button is disabled once the exposure reaches
                // LONGEST.
                op(Component.literal("+"), l + 274, y, 16,
                        editable && holding && section.exposure < CourseStationBlockEntity.LONGEST, "timed", i,
                        () -> section.exposure + (hasShiftDown() ? 5 : 1));
                // Clock and finish send only the operation and index; their value is always 0.
                op(toggle("gui.arsenal_of_weapons.course.clock", section.clock), l + 294, y, 46,
                        editable, "clock", i, () -> 0);
                op(toggle("gui.arsenal_of_weapons.course.finish", section.finish), l + 344, y, 46,
                        editable, "finish", i, () -> 0);
                // Disabled on the first section, which cannot move up.
                op(Component.literal("▲"), l + 394, y, 16,
                        editable && i > 0, "up", i, () -> 0);
                op(Component.literal("✕"), l + 414, y, 16,
                        editable, "remove", i, () -> 0);
            }

            // The bottom row: paging on the left, Done on the right.
            int bottom = t + h - 26;
            // Paging changes the page and rebuilds, so init lays out the rows of the new page.
            Button back = addRenderableWidget(Button.builder(Component.literal("◀"),
                    b -> { page--; rebuildWidgets(); }).bounds(l + 10, bottom, 20, 20).build());
            back.active = page > 0;
            Button forward = addRenderableWidget(Button.builder(Component.literal("▶"),
                    b -> { page++; rebuildWidgets(); }).bounds(l + 34, bottom, 20, 20).build());
            forward.active = page < pages() - 1;
            // Done only closes; this panel's removed() sends nothing.
            addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                    b -> onClose()).bounds(l + w - 90, bottom, 80, 20).build());
        }

        private static Component toggle(String key, boolean on) {
            Component label = Component.translatable(key);
            // An active toggle gets a check mark and turns yellow; an inactive one shows the plain
            // label.
            return on ? Component.literal("✔ ").append(label).withStyle(ChatFormatting.YELLOW) : label;
        }

        /**
         * A button that sends one edit to the server: the operation, the section
         * index, and a value read at the moment of the click.
         */
        private void op(Component label, int x, int y, int wide, boolean active,
                        String kind, int section, IntSupplier value) {
            // Posts with action 0. The section index is fixed when the button is built, which
            // holds only because tick rebuilds the rows as soon as the list changes.
            Button button = addRenderableWidget(Button.builder(label, b -> {
                CompoundTag data = new CompoundTag();
                data.putString("Op", kind);
                data.putInt("Section", section);
                // Read at the click, so the Shift state at that moment decides the step.
                data.putInt("Value", value.getAsInt());
                PacketDistributor.sendToServer(new Net.SetMachine(pos, data, 0));
            }).bounds(x, y, wide, 20).build());
            // A disabled button is greyed out and ignores clicks.
            button.active = active;
        }

        @Override
        CompoundTag settings() {
            // Edits travel one at a time through op, not as a settings tag.
            return new CompoundTag();
        }

        @Override
        public void removed() {
            // Every edit was already sent by its own button, so closing sends nothing.
        }

        @Override
        public void tick() {
            // Compares by identity. A different block entity at the position, or no level, closes
            // the panel.
            if (minecraft == null || minecraft.level == null
                    || minecraft.level.getBlockEntity(pos) != course) {
                // The station is gone or was replaced: close the panel.
                onClose();
                return;
            }
            // Checked every client tick. When the server's update changes the sections or the
            // running state, the rows are rebuilt from scratch.
            if (!state().equals(shown)) rebuildWidgets();
        }

        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            super.render(gui, mouseX, mouseY, partial);
            int l = left(), t = top();
            gui.drawString(font, this.title, l + 10, t + 8, INK, false);
            // Fills the summary with the start area, the number of sections and the maximum
            // allowed.
            label(gui, "gui.arsenal_of_weapons.course.summary", l + 10, t + 22, DIM,
                    course.startArea(), course.sections.size(), CourseStationBlockEntity.MOST_SECTIONS);

            if (course.sections.isEmpty()) {
                gui.drawWordWrap(font, Component.translatable("gui.arsenal_of_weapons.course.empty"),
                        l + 10, t + 46, w - 20, INK);
            }
            // Uses the same row indexing and y as init, so each text line sits beside its own
            // buttons.
            for (int row = 0; row < ROWS; row++) {
                int i = page * ROWS + row;
                if (i >= course.sections.size()) break;
                CourseStationBlockEntity.Section section = course.sections.get(i);
                int y = t + 40 + row * ROW;
                Component line = section.finish
                        ? Component.translatable("gui.arsenal_of_weapons.course.row_finish", i + 1, section.targets.size())
                        : Component.translatable("gui.arsenal_of_weapons.course.row", i + 1, section.targets.size());
                // Cut to 140 pixels so the text ends before the first button at left + 154.
                gui.drawString(font, font.plainSubstrByWidth(line.getString(), 140),
                        l + 10, y + 6, section.finish || section.clock ? AMBER : INK, false);
                if (section.exposure > 0 && !section.finish) {
                    // Centred between the - and + buttons.
                    String seconds = section.exposure + " s";
                    // The minus button spans 226 to 242 and the plus button 274 to 290. The
                    // midpoint of the gap is (242 + 274) / 2 = 258, and half the text width is
                    // subtracted from it.
                    gui.drawString(font, seconds, l + 258 - font.width(seconds) / 2, y + 6, INK, false);
                }
                // The hover area is the 140-pixel text column, as tall as the row's 20-pixel
                // buttons.
                if (mouseX >= l + 10 && mouseX < l + 150 && mouseY >= y && mouseY < y + 20) {
                    gui.renderTooltip(font, Component.translatable("gui.arsenal_of_weapons.course.gate_at",
                            section.gate.getX(), section.gate.getY(), section.gate.getZ()), mouseX, mouseY);
                }
            }

            // Page number beside the paging buttons, and two lines of summary above them.
            int bottom = t + h - 26;
            // The page counter appears only when there is more than one page, and it is one-based.
            if (pages() > 1) {
                label(gui, "gui.arsenal_of_weapons.course.page", l + 60, bottom + 6, DIM,
                        page + 1, pages());
            }
            // A negative index means no section is marked; otherwise 1 is added to show a
            // one-based section number.
            int clock = course.clockSection();
            int finish = course.finishSection();
            Component times = clock < 0
                    ? Component.translatable("gui.arsenal_of_weapons.course.clock_at_start")
                    : Component.translatable("gui.arsenal_of_weapons.course.clock_at_gate", clock + 1);
            Component ends = finish < 0
                    ? Component.translatable("gui.arsenal_of_weapons.course.ends_all_down")
                    : Component.translatable("gui.arsenal_of_weapons.course.ends_at_finish", finish + 1);
            gui.drawString(font, times.copy().append("   ").append(ends),
                    l + 10, bottom - 26, INK, false);
            // Red notice while the course runs, otherwise the help line in DIM.
            gui.drawString(font, Component.translatable(course.running()
                            ? "gui.arsenal_of_weapons.course.running" : "gui.arsenal_of_weapons.course.help"),
                    l + 10, bottom - 14, course.running() ? RED : DIM, false);
        }
    }

    /**
     * The class only groups the panels and the open entry point, so it has no instances.
     */
    private MachineScreens() {}
}

package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.gun.Ammo;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.Mount;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Where attachments render and where their sights and laser points sit. */
final class Fittings {
    /**
     * Matched by prefix, so each kind also covers parts named "mag_ext_..." and so on. These parts
     * stay hidden unless a fitted attachment names the kind.
     */
    private static final String[] PARTS = { "mag_ext", "mag_drum", "mag_coupler", "rail_kit" };

    /** Hide or show the gun's mesh parts to match the fitted attachments. */
    static MeshPose dress(Mesh mesh, @Nullable MeshPose pose, Gun gun, Fitted fitted, boolean flash) {
        // A given pose is changed in place and returned; null starts from a fresh pose.
        if (pose == null) pose = new MeshPose(mesh);
        Set<String> shown = new HashSet<>();
        boolean magazine = false;
        // Attachments the gun does not accept are ignored here and everywhere below.
        for (Attachment a : fitted.list()) if (gun.accepts(a)) {
            String part = a.part();
            if (part != null && !part.isEmpty()) shown.add(part);
            // One magazine-replacing attachment is enough.
            magazine |= a.replacesMagazine();
        }
        // Feed and rail-kit parts show only when a fitted attachment names them.
        for (var p : mesh.parts)
            for (String kind : PARTS)
                if (p.name.startsWith(kind)) pose.hide(p.name, !shown.contains(kind));
        pose.bare("mag", magazine);
        // A fitted muzzle device or barrel replaces the standard muzzle.
        if (fitted(gun, fitted, Mount.MUZZLE) || fitted(gun, fitted, Mount.BARREL)) pose.hide("muzzle_std", true);
        // A fitted optic on an open mount replaces the standard optic and the iron sights.
        if (fitted(gun, fitted, Mount.OPTIC) && gun.fit().open(Mount.OPTIC, fitted)) {
            pose.hide("optic_std", true);
            for (var p : mesh.parts) if (p.name.startsWith("irons")) pose.hide(p.name, true);
        }
        // A fitted grip on an open mount replaces the standard one.
        if (fitted(gun, fitted, Mount.GRIP) && gun.fit().open(Mount.GRIP, fitted)) pose.hide("grip_std", true);
        // The standard bipod shows only when a bipod is fitted and the gun takes one.
        pose.hide("bipod_std", !fitted.has(Attachment.BIPOD) || !gun.accepts(Attachment.BIPOD));
        // The flash moves out to the tip of a fitted muzzle device or barrel.
        if (!flash) pose.hide("flash", true);
        else if (fitted(gun, fitted, Mount.MUZZLE) || fitted(gun, fitted, Mount.BARREL)) {
            Vector3f meant = mesh.point("muzzle"), now = muzzle(mesh, gun, fitted);
            // Only z changes: the flash slides along the bore by the distance between the extended
            // tip and the mesh's own muzzle.
            pose.shift("flash", 0, 0, now.z - meant.z);
        }
        return pose;
    }

    private static boolean fitted(Gun g, Fitted f, Mount m) {
        // An attachment the gun does not accept counts as not fitted.
        Attachment a = f.get(m); return a != null && g.accepts(a);
    }

    /** Length added ahead of the thread by a fitted barrel and muzzle device. */
    static float reach(Gun g, Fitted f) {
        // Sums each fitted part's "end" z times its scale. A barrel ending at z 4 with bore 1.5
        // adds 6; a muzzle device ending at 2 with bore 1 then gives 8.
        float r = 0f;
        for (Mount m : new Mount[] { Mount.BARREL, Mount.MUZZLE })
            if (fitted(g, f, m)) {
                Mesh attachment = model(g, f.get(m));
                // A part with no model or no "end" point adds no length.
                if (attachment != null && attachment.hasPoint("end"))
                    r += attachment.point("end").z * bore(g, f.get(m));
            }
        return r;
    }

    /** The thread point, or the muzzle when the mesh has none. */
    private static Vector3f thread(Mesh mesh) {
        return mesh.hasPoint("thread") ? mesh.point("thread") : mesh.point("muzzle");
    }

    /** Moves the off hand onto a fitted grip. */
    static void hand(GunMotion.Frame frame, Mesh mesh, Gun gun, Fitted fitted) {
        Attachment g = fitted.get(Mount.GRIP);
        if (g == null || !gun.accepts(g) || !gun.fit().open(Mount.GRIP, fitted)
                || !mesh.hasPoint("grip_mount")) return;
        // Only move the hand while it still sits at the default hold.
        if (frame.other.distanceSquared(mesh.point("hold")) > 1e-4f) return;
        Mesh m = model(gun, g);
        if (m != null && m.hasPoint("hand"))
            frame.other.set(mesh.point("grip_mount")).add(m.point("hand"));
    }

    /** Where a sight is looked through: the sight's eye on the optic, the iron line bare. */
    static Vector3f sight(Mesh mesh, Gun gun, Fitted fitted) {
        Attachment o = fitted.get(Mount.OPTIC);
        if (o == null || !gun.accepts(o) || !gun.fit().open(Mount.OPTIC, fitted)
                || !mesh.hasPoint("optic")) return mesh.point("sight");
        Mesh m = model(gun, o);
        if (m == null || !m.hasPoint("eye")) return mesh.point("sight");
        // Height from the optic's eye; a magnifying optic also moves the eye forward to it.
        Vector3f ahead = mesh.point("optic"), behind = m.point("eye");
        // x is fixed at 0, on the centre line. Only a magnifying optic brings z forward to the
        // optic; otherwise the iron sight's depth stays.
        return new Vector3f(0, ahead.y + behind.y,
                o.sight().magnifies() ? ahead.z + behind.z : mesh.point("sight").z);
    }

    /** The optic's reticle position in mesh space followed by the model reticle point's x,
        or null when there is no reticle. */
    static @Nullable float[] reticle(Mesh mesh, Gun gun, Fitted fitted) {
        Attachment o = fitted.get(Mount.OPTIC);
        if (o == null || !gun.accepts(o) || !gun.fit().open(Mount.OPTIC, fitted)
                || !mesh.hasPoint("optic")) return null;
        Mesh m = model(gun, o);
        if (m == null || !m.hasPoint("reticle")) return null;
        Vector3f at = m.point("reticle"), ahead = mesh.point("optic");
        return new float[] { ahead.x, ahead.y + at.y, ahead.z + at.z, at.x };
    }

    /** The gun's tip in its own mesh space: the muzzle point, or the thread moved out by
        a fitted barrel and muzzle device. */
    static Vector3f muzzle(Mesh mesh, Gun gun, Fitted fitted) {
        return fitted(gun, fitted, Mount.MUZZLE) || fitted(gun, fitted, Mount.BARREL)
                ? new Vector3f(thread(mesh)).add(0, 0, reach(gun, fitted))
                : mesh.point("muzzle");
    }

    /** Where the beam of a fitted light or laser starts, or null when there is none. */
    static @Nullable Vector3f laser(Mesh mesh, Gun gun, Fitted fitted) {
        Attachment a = fitted.get(Mount.LIGHT);
        if (a == null || (!a.laser() && !a.light()) || !gun.accepts(a) || !gun.fit().open(Mount.LIGHT, fitted)
                || !mesh.hasPoint("laser_mount")) return null;
        Mesh m = model(gun, a);
        // The model's emitter point, or a default offset when the model has none.
        Vector3f emit = m != null && m.hasPoint("beam") ? m.point("beam") : new Vector3f(0, 1.5f, 3);
        // Turned the way the attachment sits at its mount, then moved onto the mount.
        return turn(gun, Mount.LIGHT).transformPosition(emit, new Vector3f())
                .add(mesh.point("laser_mount"));
    }

    /** Render every attachment of the fit at its mounting point on this body. */
    static void draw(Mesh mesh, MeshPose pose, Gun gun, Fitted fitted, PoseStack stack,
                     MultiBufferSource buffers, int light, int overlay) {
        // World matrices are built once per call, and only if some attachment is actually drawn.
        Matrix4f[] world = null;
        for (Attachment a : fitted.list()) {
            // Attachments shown as parts of the gun mesh are handled by dress, not drawn here.
            if (a.part() == null && gun.accepts(a) && gun.fit().open(a.mount, fitted)) {
                // A gun with its own bipod part shows that instead.
                if (a == Attachment.BIPOD && mesh.part("bipod_std") >= 0) continue;
                Mesh part = model(gun, a);
                String mount = spot(a);
                // "thread" is exempt from the point check because thread() falls back to the
                // muzzle point.
                if (part == null || !mesh.hasPoint(mount) && !mount.equals("thread")) continue;
                // Attach to the host part so it moves with it, falling back to the first part.
                int host = mesh.part(host(gun, a.mount));
                if (host < 0) host = 0;
                // Skipped while the host part is hidden, so the attachment disappears with it.
                if (!MeshRenderer.shown(mesh, pose, host)) continue;
                if (world == null) world = MeshRenderer.place(mesh, pose, new Matrix4f());
                Vector3f to = mount.equals("thread") ? new Vector3f(thread(mesh)) : new Vector3f(mesh.point(mount));
                // A muzzle device sits past any fitted barrel.
                if (a.mount == Mount.MUZZLE) to.add(0, 0, reach(gun, fitted.without(Mount.MUZZLE)));
                // Order matters: host transform, then the mount point, then the mount turn. The
                // bore scale below therefore scales about the mount point.
                Matrix4f into = new Matrix4f(world[host]).translate(to).mul(turn(gun, a.mount));
                // Barrel and muzzle parts are scaled to the gun's bore.
                if (a.mount == Mount.MUZZLE || a.mount == Mount.BARREL) into.scale(bore(gun, a));
                stack.pushPose();
                stack.mulPose(into);
                MeshRenderer.draw(part, null, stack, buffers, light, overlay, null);
                stack.popPose();
            }
        }
    }

    /** The attachment model for this gun: a rounds variant of the shell carrier on guns
        that don't fire shells, a pistol variant where one exists, else the standard one. */
    private static @Nullable Mesh model(Gun gun, Attachment a) {
        // The rounds variant is checked before the pistol variant, so a pistol that does not fire
        // shells gets the rounds carrier when one exists.
        if (a == Attachment.SHELL_CARRIER && gun.ammo != Ammo.SHELL) {
            Mesh rounds = Meshes.get(Meshes.id("attachment", a.id + "_rounds"));
            if (rounds != null) return rounds;
        }
        if (gun.pistol()) {
            Mesh small = Meshes.get(Meshes.id("attachment", a.id + "_pistol"));
            if (small != null) return small;
        }
        return Meshes.get(Meshes.id("attachment", a.id));
    }

    /** Scale for a fitted barrel or muzzle part. */
    private static float bore(Gun gun, Attachment a) {
        // A pistol variant is to scale already; only the standard one is sized to the gun's bore.
        return gun.pistol() && Meshes.get(Meshes.id("attachment", a.id + "_pistol")) != null
                ? 1f : gun.fit().bore();
    }

    /** The mesh point an attachment mounts at. */
    private static String spot(Attachment a) {
        return switch (a.mount) {
            case OPTIC -> "optic";
            case MUZZLE, BARREL -> "thread";
            case GRIP -> "grip_mount";
            case LIGHT -> "laser_mount";
            // Every other mount sits on "saddle".
            default -> "saddle";
        };
    }

    /** The body part an attachment rides on: the slide for optics on slide-action guns
        other than the Deagle, the body for everything else. */
    private static String host(Gun gun, Mount mount) {
        return mount == Mount.OPTIC && gun.action == Gun.Action.SLIDE && gun != Gun.DEAGLE
                ? "slide" : "body";
    }

    /** How an attachment is turned at its mount: a light under the barrel flips over,
        other lights and magazines turn a quarter, everything else stays as modelled. */
    private static Matrix4f turn(Gun gun, Mount mount) {
        // The under-barrel check must come first, or the general light case below would return the
        // quarter turn instead.
        if (mount == Mount.LIGHT && gun.fit().under()) return new Matrix4f().rotateZ((float) Math.PI);
        if (mount == Mount.LIGHT || mount == Mount.MAGAZINE) return new Matrix4f().rotateZ(-(float) Math.PI / 2f);
        return new Matrix4f();
    }

    private Fittings() {}
}

package dev.zenlara.weapons.compat;

import dev.zenlara.weapons.ArsenalOfWeapons;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * The one contact we keep with Arsenal of Vehicles.
 *
 * <p>
 * Its entity class is reached at runtime rather than depended on, which keeps the jar optional.
 */
public final class Vehicles {

    private static final String VEHICLE = "dev.zenlara.arsenal.vehicle.VehicleEntity";

    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean looked;
    private static Class<?> vehicleClass;
    private static Method station;
    private static Method wakeAlong;

    private Vehicles() {}

    private static void look() {
        if (looked) return;
        looked = true;
        // When the mod is absent, no class loading is attempted.
        if (!ModList.get().isLoaded("arsenal_of_vehicles")) return;
        try {
            vehicleClass = Class.forName(VEHICLE);
            station = find("station", Entity.class);
            wakeAlong = find("wakeAlong", Level.class, Vec3.class, Vec3.class);
            ArsenalOfWeapons.LOG.info("Arsenal of Vehicles is here: its crews keep their triggers");
        } catch (ReflectiveOperationException | LinkageError exception) {
            ArsenalOfWeapons.LOG.warn("Arsenal of Vehicles is installed but not as expected; carrying on without it", exception);
            // With no vehicle class, atControls always answers false.
            vehicleClass = null;
        }
    }

    /**
     * A missing method yields null rather than an error, so one absent method leaves the others
     * usable.
     */
    private static Method find(String name, Class<?>... arguments) {
        try {
            return vehicleClass.getMethod(name, arguments);
        } catch (NoSuchMethodException exception) {
            return null;
        }
    }

    /** Is this player driving an Arsenal of Vehicles vehicle, or manning one of its stations? */
    public static boolean atControls(Player player) {
        var vehicle = player.getVehicle();
        if (vehicle == null) return false;
        look();
        if (vehicleClass == null || !vehicleClass.isInstance(vehicle)) return false;
        // The driver counts without asking for a station.
        if (vehicle.getControllingPassenger() == player) return true;
        if (station == null) return false;
        try {
            // A station result above zero counts; zero, a negative or a non-Integer result does
            // not.
            return station.invoke(vehicle, player) instanceof Integer at && at > 0;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /** Ask Arsenal of Vehicles for a wake along a line. A no-op when it is not here, or has no such method. */
    public static void wake(Level level, Vec3 from, Vec3 to) {
        look();
        if (wakeAlong == null) return;
        try {
            // Invoked with a null target because wakeAlong is called as a static method.
            wakeAlong.invoke(null, level, from, to);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any failure disables wakes for the rest of the run.
            wakeAlong = null; // Do not ask again.
        }
    }
}

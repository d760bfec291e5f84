package dev.zenlara.weapons.gun;

/**
 * Where a weapon can carry an attachment. A gun declares which mounts it has;
 * every attachment declares the mount it wants.
 */
public enum Mount {
    OPTIC("optic"),
    MUZZLE("muzzle"),
    BARREL("barrel"),
    GRIP("grip"),
    LIGHT("light"),
    MAGAZINE("magazine"),
    RAIL("rail");

    public final String id;

    Mount(String id) {
        this.id = id;
    }

    /** True for the optic, grip and light mounts. */
    public boolean railed() {
        // The rail mount itself does not count.
        return this == OPTIC || this == GRIP || this == LIGHT;
    }
}

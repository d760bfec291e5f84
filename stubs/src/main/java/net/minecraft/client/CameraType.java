// A stand-in for Minecraft's net.minecraft.client.CameraType, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
    /** The view after this one, as the perspective key steps through them. */
    public CameraType next() { return values()[(ordinal() + 1) % values().length]; }
}

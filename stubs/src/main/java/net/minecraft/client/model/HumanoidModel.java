// A stand-in for Minecraft's net.minecraft.client.model.HumanoidModel, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.model;

public class HumanoidModel {
    public enum ArmPose { EMPTY, BOW_AND_ARROW, CROSSBOW_HOLD }
}

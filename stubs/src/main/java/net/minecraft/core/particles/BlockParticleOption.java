// A stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> getType, BlockState getState) implements ParticleOptions {
}

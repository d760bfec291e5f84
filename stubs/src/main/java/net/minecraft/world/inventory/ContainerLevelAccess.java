// A stand-in for Minecraft's net.minecraft.world.inventory.ContainerLevelAccess, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            // A null from the function gives an empty Optional in this stub, where Minecraft wraps
            // the result with Optional.of, which throws on null.
            public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.ofNullable(f.apply(level, pos)); }
        };
    }

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f);
    default <T> T evaluate(BiFunction<Level, BlockPos, T> f, T orElse) { return evaluate(f).orElse(orElse); }
    default void execute(BiConsumer<Level, BlockPos> action) { evaluate((level, pos) -> { action.accept(level, pos); return Optional.empty(); }); }
}

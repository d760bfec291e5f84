// A stand-in for the loading of the other mods this mod plays with (MFFS, RFTools Builder, Arsenal of Vehicles), written for this mod's tests; not those mods themselves.
package standin;

import dev.su5ed.mffs.block.ForceFieldBlock;
import dev.su5ed.mffs.block.ProjectorBlock;
import dev.su5ed.mffs.blockentity.ForceFieldBlockEntity;
import dev.su5ed.mffs.blockentity.ProjectorBlockEntity;
import dev.zenlara.arsenal.vehicle.VehicleEntity;
import mcjty.rftoolsbuilder.modules.shield.blocks.ShieldBlock;
import mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorBlock;
import mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorTileEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;

/** Registers the other mods' blocks, block entity types and entity type under their own ids, as their loaders would. */
final class OtherMods {
    private OtherMods() {}

    static void register() {
        // MFFS: the projector and the field it puts up.
        ModList.get().add("mffs");
        Block projector = block("mffs", "projector", new ProjectorBlock(Block.Properties.of()));
        Block field = block("mffs", "force_field", new ForceFieldBlock(Block.Properties.of().noLootTable()));
        ProjectorBlockEntity.TYPE = type("mffs", "projector", BlockEntityType.Builder.<ProjectorBlockEntity>of(ProjectorBlockEntity::new, projector).build(null));
        ForceFieldBlockEntity.TYPE = type("mffs", "force_field", BlockEntityType.Builder.<ForceFieldBlockEntity>of(ForceFieldBlockEntity::new, field).build(null));

        // RFTools Builder: the shield projector and its shield block.
        ModList.get().add("rftoolsbuilder");
        Block rfProjector = block("rftoolsbuilder", "shield_projector", new ShieldProjectorBlock(Block.Properties.of()));
        Block shield = block("rftoolsbuilder", "shield_block", new ShieldBlock(Block.Properties.of().noLootTable()));
        ShieldProjectorTileEntity.TYPE = type("rftoolsbuilder", "shield_projector", BlockEntityType.Builder.<ShieldProjectorTileEntity>of(ShieldProjectorTileEntity::new, rfProjector).build(null));
        ShieldBlock.Cell.TYPE = type("rftoolsbuilder", "shield_block", BlockEntityType.Builder.<ShieldBlock.Cell>of(ShieldBlock.Cell::new, shield).build(null));

        // Arsenal of Vehicles: its vehicle.
        ModList.get().add("arsenal_of_vehicles");
        VehicleEntity.TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("arsenal_of_vehicles", "vehicle"),
                EntityType.Builder.<VehicleEntity>of(VehicleEntity::new, MobCategory.MISC).sized(2.0F, 1.5F).build("vehicle"));
    }

    private static Block block(String mod, String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath(mod, name), block);
    }

    private static <T extends BlockEntityType<?>> T type(String mod, String name, T type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(mod, name), type);
    }
}

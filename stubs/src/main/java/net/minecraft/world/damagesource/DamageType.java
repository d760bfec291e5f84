// A stand-in for Minecraft's net.minecraft.world.damagesource.DamageType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Only msgId and exhaustion; Minecraft adds scaling and effects, and its codec requires
 * exhaustion.
 */
public record DamageType(String msgId, float exhaustion) {
    public static final Codec<DamageType> CODEC = Codec.of(type -> {
        JsonObject json = new JsonObject();
        json.addProperty("message_id", type.msgId);
        json.addProperty("exhaustion", type.exhaustion);
        return json;
    }, json -> json != null && json.isJsonObject() && json.getAsJsonObject().has("message_id")
            ? DataResult.success(new DamageType(json.getAsJsonObject().get("message_id").getAsString(),
                    json.getAsJsonObject().has("exhaustion") ? json.getAsJsonObject().get("exhaustion").getAsFloat() : 0))
            : DataResult.error(() -> "not a damage type: " + json));
}

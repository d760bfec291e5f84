/*
 * Defines every custom network payload the mod exchanges, registers one handler per payload, and
 * provides the server-side helpers that build and send the client-bound ones. Handlers for
 * payloads the client sends first make sure the sender is a ServerPlayer, and several also require
 * it to be within 8 blocks of the block it names before acting on a block entity. Handlers for
 * payloads the server sends pass the payload to client-side classes only when running on the
 * physical client. Each payload is a record holding a TYPE id and a StreamCodec whose read order
 * must match its write order field for field.
 */
package dev.zenlara.weapons.net;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.bench.FittingMenu;
import dev.zenlara.weapons.client.BlastFx;
import dev.zenlara.weapons.client.GunView;
import dev.zenlara.weapons.client.LaunchScreen;
import dev.zenlara.weapons.client.MachineScreens;
import dev.zenlara.weapons.client.OrbitalFx;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Flashlight;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.Round;
import dev.zenlara.weapons.gun.Shooting;
import dev.zenlara.weapons.gun.Stats;
import dev.zenlara.weapons.missile.OrbitalStrike;
import dev.zenlara.weapons.missile.TargetingItem;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.missile.launcher.Launchers;
import dev.zenlara.weapons.missile.launcher.Machine;
import dev.zenlara.weapons.range.RangeRemoteItem;
import dev.zenlara.weapons.range.RangeStationBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Every packet, and the sending of it.
public final class Net
{
	// Client-bound handlers only touch client classes on the physical client.
	public static void register(RegisterPayloadHandlersEvent event)
	{
		// NeoForge compares this version string between client and server when they connect, so a
		// change to any codec's wire layout goes with a new string.
		PayloadRegistrar registrar = event.registrar("13");

		registrar.playToServer(Station.TYPE, Station.CODEC,
			(press, context) -> {
				// 64 is the squared distance, so a sender more than 8 blocks from the block's
				// centre, or one that is not a server player, is ignored without any reply.
				if (!(context.player() instanceof ServerPlayer player)
					|| player.distanceToSqr(Vec3.atCenterOf(press.pos())) > 64)
					return;

				// If the block at the position is not a range station, the press does nothing.
				if (player.level().getBlockEntity(press.pos()) instanceof RangeStationBlockEntity station)
				{
					ServerLevel level = player.serverLevel();

					// The action arrives as a byte; a value matching none of the cases falls
					// through the switch and changes nothing.
					switch (press.action())
					{
						case Station.START -> {
							// Passing true to displayClientMessage puts the text in the action bar
							// rather than the chat.
							if (!station.start(level, player.getName().getString()))
								player.displayClientMessage(
									Component.translatable("message.arsenal_of_weapons.range.no_targets"),
									true);
						}
						case Station.STOP     -> station.stop();
						// SEND and RECALL share one call; the boolean is true for SEND and false
						// for RECALL.
						case Station.SEND, Station.RECALL -> {
							if (!station.send(level, press.action() == Station.SEND))
								player.displayClientMessage(
									Component.translatable("message.arsenal_of_weapons.range.no_track"),
									true);
						}
						// Only DISTANCE and HEIGHT read the packet's value; the other actions
						// ignore it.
						case Station.DISTANCE -> station.setDistance(level, press.value());
						case Station.HEIGHT   -> station.setHeight(level, press.value());
					}
				}
			});

		// Orders an orbital strike at the given spot.
		registrar.playToServer(CallStrike.TYPE, CallStrike.CODEC,
			(call, context) -> {
				// This handler passes the sender and the requested spot straight to
				// OrbitalStrike.order and does no distance check of its own.
				if (context.player() instanceof ServerPlayer player)
					OrbitalStrike.order(player, call.at());
			});

		// Shows an incoming orbital strike.
		registrar.playToClient(Orbital.TYPE, Orbital.CODEC,
			(orbital, context) -> {
				if (FMLEnvironment.dist == Dist.CLIENT) OrbitalFx.add(orbital);
			});

		// Marks a target for the player.
		registrar.playToServer(Mark.TYPE, Mark.CODEC,
			(mark, context) -> {
				// Mark carries no data, so the server works entirely from the player's own state.
				if (context.player() instanceof ServerPlayer player)
					TargetingItem.mark(player);
			});

		// Shows a blast's effects on the client.
		registrar.playToClient(Blast.TYPE, Blast.CODEC,
			(blast, context) -> {
				if (FMLEnvironment.dist == Dist.CLIENT) BlastFx.add(blast);
			});

		// ── The launcher ───────────────────────────────────────────
		//
		// The server opens the screen, because the server knows what is
		// in it ...
		registrar.playToClient(OpenLauncher.TYPE, OpenLauncher.CODEC,
			(open, context) -> {
				if (FMLEnvironment.dist == Dist.CLIENT) LaunchScreen.open(open);
			});

		// ... and the screen sets the target and frequency, and launches
		// if asked.
		registrar.playToServer(SetLauncher.TYPE, SetLauncher.CODEC,
			(set, context) -> {
				// Uses the same 8-block rule as the range station.
				if (!(context.player() instanceof ServerPlayer player)
					|| player.distanceToSqr(Vec3.atCenterOf(set.pos())) > 64)
					return;

				// A position that does not hold a launcher screen ends the handler.
				if (!(player.level().getBlockEntity(set.pos()) instanceof LauncherScreenBlockEntity screen))
					return;

				// The new target and frequency are stored before any launch, so a launch in the
				// same packet uses them.
				screen.set(set.x(), set.z(), set.frequency());

				if (set.launch()) Launchers.launch(player.serverLevel(), screen, player);
			});

		// ── The machines ───────────────────────────────────────────
		//
		// Opens a machine's screen.
		registrar.playToClient(OpenMachine.TYPE, OpenMachine.CODEC,
			(open, context) -> {
				if (FMLEnvironment.dist == Dist.CLIENT) MachineScreens.open(open.pos());
			});

		// Applies a machine's settings from its screen.
		registrar.playToServer(SetMachine.TYPE, SetMachine.CODEC,
			(set, context) -> {
				// readNbt can return null, so a packet without settings is dropped before anything
				// else happens.
				if (!(context.player() instanceof ServerPlayer player)
					|| set.settings() == null)
					return;

				// Close to it, or holding a remote for it.
				if (player.distanceToSqr(Vec3.atCenterOf(set.pos())) > 64
					&& !RangeRemoteItem.holdsFor(player, set.pos()))
					return;

				// A remote can reach a machine whose chunk is not loaded;
				// do not ask the level for an entity there.
				if (!player.level().isLoaded(set.pos()))
					return;

				// The machine gets the settings tag and the pressed button, and the player is
				// passed along so apply knows who made the change.
				if (player.level().getBlockEntity(set.pos()) instanceof Machine machine)
					machine.apply(player, set.settings(), set.action());
			});

		// ── The field rifle ────────────────────────────────────────
		//
		// You press to shoot — the shot, the reload and the change are
		// all the server's to do.
		registrar.playToServer(Fire.TYPE, Fire.CODEC,
			(fire, context) -> {
				// The slot, gun and aiming flag come from the client as they are; Shooting decides
				// whether the shot happens.
				if (context.player() instanceof ServerPlayer player)
					Shooting.fire(player, fire.slot(), fire.gun(), fire.aiming());
			});

		registrar.playToServer(Reload.TYPE, Reload.CODEC,
			(reload, context) -> {
				if (context.player() instanceof ServerPlayer player)
					Shooting.reload(player, reload.slot(), reload.gun());
			});

		registrar.playToServer(Change.TYPE, Change.CODEC,
			(change, context) -> {
				if (context.player() instanceof ServerPlayer player)
					Shooting.change(player, change.slot(), change.gun());
			});

		// Opens the fitting screen in the field; not for spectators.
		registrar.playToServer(OpenFitting.TYPE, OpenFitting.CODEC,
			(open, context) -> {
				// Spectators are refused here, so the field fitting menu never opens for them.
				if (context.player() instanceof ServerPlayer player && !player.isSpectator())
					FittingMenu.openInField(player);
			});

		// ── The gun's light ────────────────────────────────────────
		//
		// Where the gun's light lands.
		registrar.playToServer(LightSpot.TYPE, LightSpot.CODEC,
			(spot, context) -> {
				// The client reports a block position, and the server records it for this player.
				if (context.player() instanceof ServerPlayer player)
					Flashlight.told(player, spot.pos());
			});

		// Switches the held gun's light and laser, on the server.
		// 1 is the light, 2 the laser, 3 both.
		registrar.playToServer(Beam.TYPE, Beam.CODEC,
			(press, context) -> {
				// The switch acts on the main-hand item only, whichever hand the client thought it
				// was using.
				if (!(context.player() instanceof ServerPlayer player)) return;

				ItemStack stack = player.getMainHandItem();
				Stats   stats = Stats.of(stack);
				// A stack without stats, or with neither a light nor a laser, changes nothing and
				// gets no message or sound.
				if (stats == null || !(stats.light || stats.laser)) return;

				// has gives the fitted beams as LIGHT, LASER or BOTH.
				int has = Flashlight.has(stats);

				// A stack that has never been switched reads as off with mode BOTH.
				boolean was = stack.getOrDefault(ModRegistry.BEAM.get(), false);
				int     old = stack.getOrDefault(ModRegistry.BEAM_MODE.get(), Flashlight.BOTH);
				boolean on  = was;
				int     mode;

				// Each press moves one step. For example, off with a stored mode of BOTH turns on
				// with LIGHT, because turning on always starts from the light; on with LASER
				// becomes BOTH; and on with BOTH, or any other stored mode, turns off and keeps
				// that mode.
				if (has == Flashlight.BOTH)
				{
					// Off → light → laser → both → off.
					if (!was)       { on = true; mode = Flashlight.LIGHT;  }
					else if (old == Flashlight.LIGHT) mode = Flashlight.LASER;
					else if (old == Flashlight.LASER) mode = Flashlight.BOTH;
					else               { on = false; mode = old; }

					// The mode is stored only when both beams are fitted.
					stack.set(ModRegistry.BEAM_MODE.get(), mode);
				}
				else
				{
					// One fitment has one light: the switch does that job,
					// and there is no mode to keep.
					mode = has;
					// With a single beam fitted, each press simply flips the beam on or off.
					on   = !was;

					stack.remove(ModRegistry.BEAM_MODE.get());
				}

				// The on flag is written last, after the mode has been settled in either branch.
				stack.set(ModRegistry.BEAM.get(), on);

				// What is lit now, or 0 when off.
				int shown = !on ? 0 : has == Flashlight.BOTH ? mode : has;

				// When the beam is off, the key names the one fitted beam: a laser-only stack that
				// is off says "laser_off", and a stack with both beams says plain "off".
				String said = shown == Flashlight.LIGHT ? "light"
							: shown == Flashlight.LASER ? "laser"
							: shown == Flashlight.BOTH ? "both"
							: has   == Flashlight.LIGHT ? "light_off"
							: has   == Flashlight.LASER ? "laser_off" : "off";

				player.displayClientMessage(
					Component.translatable("message.arsenal_of_weapons.beam." + said),
					true);

				// Passing null as the player makes the click audible to everyone nearby, the
				// presser included; the higher pitch marks switching on.
				player.level().playSound(null, player.blockPosition(),
					SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.PLAYERS,
					0.4F, on ? 1.6F : 1.3F);
			});

		// Shows a shot on the client.
		registrar.playToClient(Shot.TYPE, Shot.CODEC,
			(shot, context) -> {
				if (FMLEnvironment.dist == Dist.CLIENT) GunView.onShot(shot);
			});
	}

	// Tell everyone tracking the shooter, and the shooter.
	public static void shot(ServerPlayer shooter, Gun gun, Round round, List<Vec3> ends)
	{
		// The shot goes to the shooter as well as to every player tracking it, so the shooter's
		// own client also draws the shot.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(shooter,
			new Shot(shooter.getId(), gun, round, ends));
	}

	// Everyone within a thousand blocks, not everyone in the dimension.
	public  static void blast(ServerLevel level, Warhead warhead, Vec3 at)
	{
		// Uses a size of 1.0.
		blast(level, warhead, at, 1.0F);
	}

	public static void blast(ServerLevel level, Warhead warhead, Vec3 at, float size)
	{
		Blast   message = new Blast(warhead, at, size);
		// 1.0E6 is a squared distance, 1000 blocks squared, to compare against distanceToSqr
		// without taking a root.
		double  reach   = 1.0E6;

		// Only players in this level are checked, and a player exactly 1000 blocks away is not
		// sent the packet.
		for (ServerPlayer player : level.players())
			if (player.distanceToSqr(at) < reach)
				PacketDistributor.sendToPlayer(player, message);
	}

	// Tell one client that a strike is coming, and whether it is theirs.
	public static void orbital(ServerPlayer player, Vec3 at, int radius, long start, boolean yours)
	{
		// Each call reaches a single client, so anyone else who should know about the strike needs
		// a call of their own.
		PacketDistributor.sendToPlayer(player,
			new Orbital(at, radius, start, yours));
	}

	// ── The launcher ───────────────────────────────────────────────

	public static void openLauncher(ServerPlayer player, LauncherScreenBlockEntity screen)
	{
		// Sends the screen's current target, frequency and tier, so the client screen opens
		// showing the values stored on the server.
		PacketDistributor.sendToPlayer(player,
			new OpenLauncher(screen.getBlockPos(), screen.targetX, screen.targetZ,
				screen.frequency, screen.tier()));
	}

	public static void openMachine(ServerPlayer player, BlockPos pos)
	{
		// Carries only the position; the client looks up everything else for that machine itself.
		PacketDistributor.sendToPlayer(player,
			new OpenMachine(pos));
	}

	// ── Effects ────────────────────────────────────────────────────
	//
	// soundNear is heard by everyone nearby; sound only by the player.
	public static void soundNear(ServerPlayer player, String name)
	{
		// With a null excluded player, the sound plays at eye height for everyone nearby, and the
		// pitch varies randomly between 0.94 and 1.06.
		player.level().playSound(null,
			player.getX(), player.getEyeY(), player.getZ(),
			ModRegistry.sound(name), SoundSource.PLAYERS, 0.8F,
			0.94F + player.getRandom().nextFloat() * 0.12F);
	}

	public static void sound(ServerPlayer player, String name)
	{
		// playNotifySound is sent only to this player's client, and it always uses pitch 1.
		player.playNotifySound(
			ModRegistry.sound(name), SoundSource.PLAYERS,
			0.8F, 1F);
	}

	/**
	 * Holds only static members, so no instances are made.
	 */
	private Net() { }

	// ── The client asking ──────────────────────────────────────────

	public record Station(BlockPos pos, int action, int value) implements CustomPacketPayload
	{
		/**
		 * These codes travel as a single byte, so they have to stay within the byte range.
		 */
		public static final int START = 0, STOP = 1, SEND = 2, RECALL = 3,
								DISTANCE = 4, HEIGHT = 5;

		public static final Type<Station> TYPE = new Type<>(ArsenalOfWeapons.id("range_station"));
		/**
		 * The wire order is position, action byte, then value as a varint; the reader follows the
		 * same order.
		 */
		public static final StreamCodec<FriendlyByteBuf, Station> CODEC =
			StreamCodec.ofMember(
				(station, buf) -> { buf.writeBlockPos(station.pos); buf.writeByte(station.action); buf.writeVarInt(station.value); },
				buf            -> new Station(buf.readBlockPos(), buf.readByte(), buf.readVarInt()));

		// For actions that take no value.
		public Station(BlockPos pos, int action) { this(pos, action, 0); }

		@Override public Type<Station> type() { return TYPE; }
	}

	public record Shot(int shooter, Gun gun, Round round, List<Vec3> ends) implements CustomPacketPayload
	{
		public static final Type<Shot> TYPE = new Type<>(ArsenalOfWeapons.id("shot"));
		public static final StreamCodec<FriendlyByteBuf, Shot> CODEC =
			StreamCodec.ofMember(Shot::write, Shot::read);

		/**
		 * Writes the count before the end points so that read knows how many vectors follow.
		 */
		private void write(FriendlyByteBuf buf)
		{
			buf.writeVarInt(shooter);
			buf.writeEnum(gun);
			buf.writeEnum(round);
			buf.writeVarInt(ends.size());
			for (Vec3 end : ends) buf.writeVec3(end);
		}

		private static Shot read(FriendlyByteBuf buf)
		{
			int shooter = buf.readVarInt();
			Gun gun = buf.readEnum(Gun.class);
			Round round = buf.readEnum(Round.class);

			// A bad packet should not be able to make us allocate the
			// world.
			int n = Math.min(buf.readVarInt(), 64);
			// The list is sized by the capped count, so at most 64 end points are read into a
			// list.
			List<Vec3> ends = new ArrayList<>(n);
			for (int i = 0; i < n; i++) ends.add(buf.readVec3());

			return new Shot(shooter, gun, round, ends);
		}

		@Override public Type<Shot> type() { return TYPE; }
	}

	public record OpenLauncher(BlockPos pos, int x, int z, int frequency, int tier) implements CustomPacketPayload
	{
		public static final Type<OpenLauncher> TYPE = new Type<>(ArsenalOfWeapons.id("open_launcher"));
		/**
		 * The tier is written as a single byte and read back sign-extended, so only values from
		 * -128 to 127 survive the round trip.
		 */
		public static final StreamCodec<FriendlyByteBuf, OpenLauncher> CODEC =
			StreamCodec.ofMember(
				(open, buf) -> { buf.writeBlockPos(open.pos); buf.writeInt(open.x);
								 buf.writeInt(open.z); buf.writeInt(open.frequency); buf.writeByte(open.tier); },
				buf -> new OpenLauncher(buf.readBlockPos(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readByte()));
		@Override public Type<OpenLauncher> type() { return TYPE; }
	}

	// launch fires it once the target is set.
	public record SetLauncher(BlockPos pos, int x, int z, int frequency, boolean launch) implements CustomPacketPayload
	{
		public static final Type<SetLauncher> TYPE = new Type<>(ArsenalOfWeapons.id("set_launcher"));
		/**
		 * Same layout as OpenLauncher, except that the launch flag takes the place of the tier at
		 * the end.
		 */
		public static final StreamCodec<FriendlyByteBuf, SetLauncher> CODEC =
			StreamCodec.ofMember(
				(set, buf) -> { buf.writeBlockPos(set.pos); buf.writeInt(set.x);
								buf.writeInt(set.z); buf.writeInt(set.frequency); buf.writeBoolean(set.launch); },
				buf -> new SetLauncher(buf.readBlockPos(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));
		@Override public Type<SetLauncher> type() { return TYPE; }
	}

	// The client opens the machine's screen at this position.
	public record OpenMachine(BlockPos pos) implements CustomPacketPayload
	{
		public static final Type<OpenMachine> TYPE = new Type<>(ArsenalOfWeapons.id("open_machine"));
		public static final StreamCodec<FriendlyByteBuf, OpenMachine> CODEC =
			StreamCodec.ofMember((open, buf) -> buf.writeBlockPos(open.pos),
				buf -> new OpenMachine(buf.readBlockPos()));
		@Override public Type<OpenMachine> type() { return TYPE; }
	}

	// The settings from the screen, and the button pressed as `action`.
	public record SetMachine(BlockPos pos, CompoundTag settings, int action) implements CustomPacketPayload
	{
		public static final Type<SetMachine> TYPE = new Type<>(ArsenalOfWeapons.id("set_machine"));
		/**
		 * writeNbt and readNbt carry the whole settings tag, and the read side can yield null,
		 * which the handler checks.
		 */
		public static final StreamCodec<FriendlyByteBuf, SetMachine> CODEC =
			StreamCodec.ofMember(
				(set, buf) -> { buf.writeBlockPos(set.pos); buf.writeNbt(set.settings); buf.writeVarInt(set.action); },
				buf -> new SetMachine(buf.readBlockPos(), buf.readNbt(), buf.readVarInt()));
		@Override public Type<SetMachine> type() { return TYPE; }
	}

	// Point at where you want this.
	public record Mark() implements CustomPacketPayload
	{
		public static final Type<Mark> TYPE = new Type<>(ArsenalOfWeapons.id("mark"));
		/**
		 * A unit codec writes no bytes and always decodes to this same instance.
		 */
		public static final StreamCodec<FriendlyByteBuf, Mark> CODEC =
			StreamCodec.unit(new Mark());
		@Override public Type<Mark> type() { return TYPE; }
	}

	// ── The field rifle ────────────────────────────────────────────

	public record Fire(int slot, Gun gun, boolean aiming) implements CustomPacketPayload
	{
		public static final Type<Fire> TYPE = new Type<>(ArsenalOfWeapons.id("fire"));
		/**
		 * The slot travels as a byte, and writeEnum sends the gun as its ordinal, so the Gun
		 * constants must be in the same order on both sides.
		 */
		public static final StreamCodec<FriendlyByteBuf, Fire> CODEC =
			StreamCodec.ofMember(
				(fire, buf) -> { buf.writeByte(fire.slot); buf.writeEnum(fire.gun); buf.writeBoolean(fire.aiming); },
				buf -> new Fire(buf.readByte(), buf.readEnum(Gun.class), buf.readBoolean()));
		@Override public Type<Fire> type() { return TYPE; }
	}

	public record Beam() implements CustomPacketPayload
	{
		public static final Type<Beam> TYPE = new Type<>(ArsenalOfWeapons.id("beam"));
		/**
		 * Beam carries no data; the server reads everything from the held item.
		 */
		public static final StreamCodec<FriendlyByteBuf, Beam> CODEC = StreamCodec.unit(new Beam());
		@Override public Type<Beam> type() { return TYPE; }
	}

	public record LightSpot(BlockPos pos) implements CustomPacketPayload
	{
		public static final Type<LightSpot> TYPE = new Type<>(ArsenalOfWeapons.id("light_spot"));
		/**
		 * A single block position is all this payload carries.
		 */
		public static final StreamCodec<FriendlyByteBuf, LightSpot> CODEC =
			StreamCodec.ofMember((spot, buf) -> buf.writeBlockPos(spot.pos),
								  buf -> new LightSpot(buf.readBlockPos()));

		@Override public Type<LightSpot> type() { return TYPE; }
	}

	public record OpenFitting() implements CustomPacketPayload
	{
		public static final Type<OpenFitting> TYPE = new Type<>(ArsenalOfWeapons.id("open_fitting"));
		/**
		 * Carries no data, like Mark and Beam.
		 */
		public static final StreamCodec<FriendlyByteBuf, OpenFitting> CODEC = StreamCodec.unit(new OpenFitting());

		@Override public Type<OpenFitting> type() { return TYPE; }
	}

	public record Change(int slot, Gun gun) implements CustomPacketPayload
	{
		public static final Type<Change> TYPE = new Type<>(ArsenalOfWeapons.id("change"));
		/**
		 * Same layout as Reload: a slot byte followed by the gun's ordinal.
		 */
		public static final StreamCodec<FriendlyByteBuf, Change> CODEC =
			StreamCodec.ofMember(
				(change, buf) -> { buf.writeByte(change.slot); buf.writeEnum(change.gun); },
				buf  -> new Change(buf.readByte(), buf.readEnum(Gun.class)));
		@Override public Type<Change> type() { return TYPE; }
	}

	public record Reload(int slot, Gun gun) implements CustomPacketPayload
	{
		public static final Type<Reload> TYPE = new Type<>(ArsenalOfWeapons.id("reload"));
		/**
		 * The slot byte and gun ordinal are passed to Shooting.reload, which handles them the same
		 * way the fire and change handlers do.
		 */
		public static final StreamCodec<FriendlyByteBuf, Reload> CODEC =
			StreamCodec.ofMember(
				(reload, buf) -> { buf.writeByte(reload.slot); buf.writeEnum(reload.gun); },
				buf  -> new Reload(buf.readByte(), buf.readEnum(Gun.class)));
		@Override public Type<Reload> type() { return TYPE; }
	}

	// ── The blast ──────────────────────────────────────────────────

	public record Blast(Warhead warhead, Vec3 at, float size) implements CustomPacketPayload
	{
		public static final Type<Blast> TYPE = new Type<>(ArsenalOfWeapons.id("blast"));
		/**
		 * The warhead is sent as its enum ordinal, followed by the position and the size as a
		 * float.
		 */
		public static final StreamCodec<FriendlyByteBuf, Blast> CODEC =
			StreamCodec.ofMember(
				(blast, buf) -> { buf.writeEnum(blast.warhead); buf.writeVec3(blast.at); buf.writeFloat(blast.size); },
				buf -> new Blast(buf.readEnum(Warhead.class), buf.readVec3(), buf.readFloat()));
		@Override public Type<Blast> type() { return TYPE; }
	}

	// ── The strike ─────────────────────────────────────────────────

	// You say where.
	public record CallStrike(Vec3 at) implements CustomPacketPayload
	{
		public static final Type<CallStrike> TYPE = new Type<>(ArsenalOfWeapons.id("call_strike"));
		/**
		 * Only the requested position is sent; the server knows the sender from the connection.
		 */
		public static final StreamCodec<FriendlyByteBuf, CallStrike> CODEC =
			StreamCodec.ofMember((call, buf) -> buf.writeVec3(call.at),
								  buf            -> new CallStrike(buf.readVec3()));
		@Override public Type<CallStrike> type() { return TYPE; }
	}

	public record Orbital(Vec3 at, int radius, long start, boolean yours) implements CustomPacketPayload
	{
		public static final Type<Orbital> TYPE = new Type<>(ArsenalOfWeapons.id("orbital"));
		/**
		 * The start travels as a full long, while the radius is a varint that stays short for
		 * small values.
		 */
		public static final StreamCodec<FriendlyByteBuf, Orbital> CODEC =
			StreamCodec.ofMember(
				(packet, buf) -> { buf.writeVec3(packet.at); buf.writeVarInt(packet.radius);
								   buf.writeLong(packet.start); buf.writeBoolean(packet.yours); },
				buf -> new Orbital(buf.readVec3(), buf.readVarInt(), buf.readLong(), buf.readBoolean()));

		@Override public Type<Orbital> type() { return TYPE; }
	}
}

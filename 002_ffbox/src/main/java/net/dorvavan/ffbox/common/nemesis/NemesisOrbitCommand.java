/*
 * Registers the mod's operator commands with Brigadier when a RegisterCommandsEvent arrives, and
 * turns each parsed command into a call on NemesisOrbitManager, NemesisSectorHeatManager or
 * NemesisPlanetaryAnnihilationManager. Every root node carries the same requires predicate,
 * m_6761_(2). Player arguments are resolved to ServerPlayer objects, and free words go to the
 * parse methods of NemesisSequenceKind, NemesisOrbitPhase, NemesisVisualEventType or
 * NemesisDoctrine. The private handlers keep no state of their own. They report through the
 * command source and return a Brigadier result count, which is 1 or 0 except for the artillery
 * test and the contact serial, which pass on a number from the manager.
 */
package net.dorvavan.ffbox.common.nemesis;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Stateless holder for command registration; all command state lives in the manager singletons it
 * calls.
 */
public final class NemesisOrbitCommand {
private NemesisOrbitCommand() {
}

/**
 * The one shared object, since the constructor is private.
 */
public static final NemesisOrbitCommand INSTANCE = new NemesisOrbitCommand();

/**
 * This is an instance method, so Forge only calls it if the INSTANCE object, not the class, is
 * registered on the event bus. Each event hands over a fresh dispatcher, so everything is
 * registered again every time.
 */
@SubscribeEvent
public void onRegisterCommands(RegisterCommandsEvent event) {
CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

// When speed is left out, the handler receives 1.0. When given, Brigadier rejects anything outside
// 0.25 to 8.0 before sequence runs. The four suggestions are hints only: word() accepts any single
// word, and NemesisSequenceKind.parse decides how it is read.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_sequence")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("type", StringArgumentType.word())
.suggests((context, builder) -> {
builder.suggest("awakening");
builder.suggest("ping_pass");
builder.suggest("global_sweep");
builder.suggest("interdiction");
return builder.buildFuture();
})
.executes(context -> sequence(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "type"),
1.0F))
.then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.25F, 8.0F))
.executes(context -> sequence(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "type"),
FloatArgumentType.getFloat(context, "speed")))))));

// Shortcut for the generic sequence command with the kind fixed to the word global_sweep. It still
// goes through NemesisSequenceKind.parse, with the same 1.0 default and 0.25 to 8.0 range for
// speed.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_global_sweep")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> sequence(context.getSource(),
EntityArgument.m_91474_(context, "target"),
"global_sweep",
1.0F))
.then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.25F, 8.0F))
.executes(context -> sequence(context.getSource(),
EntityArgument.m_91474_(context, "target"),
"global_sweep",
FloatArgumentType.getFloat(context, "speed"))))));

// Bypasses startSequence and calls the manager's awakenNow directly. It uses the same optional
// speed argument with a 1.0 default.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_awaken_now")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> awakenNow(context.getSource(),
EntityArgument.m_91474_(context, "target"),
1.0F))
.then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.25F, 8.0F))
.executes(context -> awakenNow(context.getSource(),
EntityArgument.m_91474_(context, "target"),
FloatArgumentType.getFloat(context, "speed"))))));

// Unlike the sequence command, awakening is not suggested here. Any other word typed still reaches
// request and parse.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_request")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("type", StringArgumentType.word())
.suggests((context, builder) -> {
builder.suggest("ping_pass");
builder.suggest("global_sweep");
builder.suggest("interdiction");
return builder.buildFuture();
})
.executes(context -> request(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "type"))))));

// Prints no message; the only outcome is the 1 or 0 result from releaseTarget.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_release")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> release(context.getSource(), EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_detect")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> detect(context.getSource(), EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_force_full_interdiction")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> forceFullInterdiction(context.getSource(),
EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_test_artillery")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> testArtillery(context.getSource(),
EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_escalate")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> escalate(context.getSource(),
EntityArgument.m_91474_(context, "target")))));

// Without duration_ticks, the handler receives -1. The integer argument only allows 0 to 72000, so
// -1 can never be a typed value.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_pass")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("phase", StringArgumentType.word())
.suggests((context, builder) -> {
// Suggests each phase constant name in lower case, so parse is expected to accept that form.
for (NemesisOrbitPhase phase : NemesisOrbitPhase.values()) {
builder.suggest(phase.name().toLowerCase());
}
// Extra word offered on top of the phase names from the loop.
builder.suggest("acquired");
return builder.buildFuture();
})
.executes(context -> manualPhase(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "phase"),
-1))
.then(Commands.m_82129_("duration_ticks", IntegerArgumentType.integer(0, 72000))
.executes(context -> manualPhase(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "phase"),
IntegerArgumentType.getInteger(context, "duration_ticks")))))));

// Smooth clear, which starts the egress/return path, as opposed to the hard reset registered next.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_clear")
.requires(source -> source.m_6761_(2))
.executes(context -> clearSmooth(context.getSource())));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_hard_clear")
.requires(source -> source.m_6761_(2))
.executes(context -> hardClear(context.getSource())));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_reset_awaken")
.requires(source -> source.m_6761_(2))
.executes(context -> resetAwaken(context.getSource())));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_set_uptime")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("ticks", LongArgumentType.longArg(0L))
.executes(context -> setUptime(context.getSource(), LongArgumentType.getLong(context, "ticks")))));

// Prints nothing; the only output is the result count from gate.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_gate")
.requires(source -> source.m_6761_(2))
.executes(context -> gate(context.getSource())));

// This command and ffbox_nemesis_sequence_debug both run the same debug handler.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_debug")
.requires(source -> source.m_6761_(2))
.executes(context -> debug(context.getSource())));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_sequence_debug")
.requires(source -> source.m_6761_(2))
.executes(context -> debug(context.getSource())));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_campaign_debug")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> campaignDebug(context.getSource(), EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_bridge_debug")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> bridgeDebug(context.getSource(), EntityArgument.m_91474_(context, "target")))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_contact_serial")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> contactSerial(context.getSource(), EntityArgument.m_91474_(context, "target")))));


// Intensity defaults to 1.0 when omitted and must lie in 0.0 to 4.0. Suggestions are the enum
// constant names as they stand, not lower-cased as in the pass command.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_event")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("type", StringArgumentType.word())
.suggests((context, builder) -> {
for (NemesisVisualEventType type : NemesisVisualEventType.values()) {
builder.suggest(type.name());
}
return builder.buildFuture();
})
.executes(context -> visualEvent(context.getSource(),
StringArgumentType.getString(context, "type"),
1.0F))
.then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.0F, 4.0F))
.executes(context -> visualEvent(context.getSource(),
StringArgumentType.getString(context, "type"),
FloatArgumentType.getFloat(context, "intensity"))))));

// Same as ffbox_nemesis_event, but the effect is placed at the target player's position at the
// moment the command runs.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_event_at")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("type", StringArgumentType.word())
.suggests((context, builder) -> {
for (NemesisVisualEventType type : NemesisVisualEventType.values()) {
builder.suggest(type.name());
}
return builder.buildFuture();
})
.executes(context -> visualEventAt(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "type"),
1.0F))
.then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.0F, 4.0F))
.executes(context -> visualEventAt(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "type"),
FloatArgumentType.getFloat(context, "intensity")))))));

// Here intensity has no default: it must be typed before x, y and z. The coordinates are plain
// doubles with no range, not relative ~ coordinates.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_event_pos")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("type", StringArgumentType.word())
.suggests((context, builder) -> {
for (NemesisVisualEventType type : NemesisVisualEventType.values()) {
builder.suggest(type.name());
}
return builder.buildFuture();
})
.then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.0F, 4.0F))
.then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
.then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
.then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
.executes(context -> visualEventPos(context.getSource(),
StringArgumentType.getString(context, "type"),
FloatArgumentType.getFloat(context, "intensity"),
DoubleArgumentType.getDouble(context, "x"),
DoubleArgumentType.getDouble(context, "y"),
DoubleArgumentType.getDouble(context, "z")))))))));

dispatcher.register(Commands.m_82127_("ffbox_nemesis_visual_debug")
.requires(source -> source.m_6761_(2))
.executes(context -> visualDebug(context.getSource())));

// The word auto is handled by the doctrine method itself rather than by NemesisDoctrine.parse.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_doctrine")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("doctrine", StringArgumentType.word())
.suggests((context, builder) -> {
builder.suggest("auto");
builder.suggest("dormant");
builder.suggest("watch");
builder.suggest("hunt");
builder.suggest("lockdown");
builder.suggest("exterminate");
builder.suggest("suppressed");
builder.suggest("planetary_annihilation");
return builder.buildFuture();
})
.executes(context -> doctrine(context.getSource(),
EntityArgument.m_91474_(context, "target"),
StringArgumentType.getString(context, "doctrine"))))));

// Anger and certainty each accept 0.0 to 250.0. Reason defaults to the word operator. Because
// greedyString takes the whole rest of the line, spaces included, it can only be the last
// argument.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_provoke")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.then(Commands.m_82129_("anger", FloatArgumentType.floatArg(0.0F, 250.0F))
.then(Commands.m_82129_("certainty", FloatArgumentType.floatArg(0.0F, 250.0F))
.executes(context -> provoke(context.getSource(),
EntityArgument.m_91474_(context, "target"),
FloatArgumentType.getFloat(context, "anger"),
FloatArgumentType.getFloat(context, "certainty"),
"operator"))
.then(Commands.m_82129_("reason", StringArgumentType.greedyString())
.executes(context -> provoke(context.getSource(),
EntityArgument.m_91474_(context, "target"),
FloatArgumentType.getFloat(context, "anger"),
FloatArgumentType.getFloat(context, "certainty"),
StringArgumentType.getString(context, "reason"))))))));

// With no further arguments, start uses 21600 seconds and severity 1. Severity (1 to 3) can only
// be given after an explicit duration, which must be 60 to 86400 seconds. Stop and debug take no
// target.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_planetary")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82127_("start")
.then(Commands.m_82129_("target", EntityArgument.m_91466_())
.executes(context -> planetaryStart(context.getSource(),
EntityArgument.m_91474_(context, "target"),
21600,
1))
.then(Commands.m_82129_("duration_seconds", IntegerArgumentType.integer(60, 86400))
.executes(context -> planetaryStart(context.getSource(),
EntityArgument.m_91474_(context, "target"),
IntegerArgumentType.getInteger(context, "duration_seconds"),
1))
.then(Commands.m_82129_("severity", IntegerArgumentType.integer(1, 3))
.executes(context -> planetaryStart(context.getSource(),
EntityArgument.m_91474_(context, "target"),
IntegerArgumentType.getInteger(context, "duration_seconds"),
IntegerArgumentType.getInteger(context, "severity")))))))
.then(Commands.m_82127_("stop")
.executes(context -> planetaryStop(context.getSource())))
.then(Commands.m_82127_("debug")
.executes(context -> planetaryDebug(context.getSource()))));

// Targets may resolve to several players. Mode is limited to 0 to 4 and ticks to 1 to 1200, both
// checked by Brigadier before legacy runs.
dispatcher.register(Commands.m_82127_("ffbox_nemesis_orbit")
.requires(source -> source.m_6761_(2))
.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
.then(Commands.m_82129_("mode", IntegerArgumentType.integer(0, 4))
.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 1200))
.executes(context -> legacy(EntityArgument.m_91477_(context, "targets"),
IntegerArgumentType.getInteger(context, "mode"),
IntegerArgumentType.getInteger(context, "ticks")))
.then(Commands.m_82129_("anchor_x", DoubleArgumentType.doubleArg())
.then(Commands.m_82129_("anchor_z", DoubleArgumentType.doubleArg())
.executes(context -> legacy(EntityArgument.m_91477_(context, "targets"),
IntegerArgumentType.getInteger(context, "mode"),
IntegerArgumentType.getInteger(context, "ticks")))))))));
}

/**
 * Parses the kind word, then asks the manager to start. If startSequence returns false, the error
 * text goes out through m_81352_ and the result is 0.
 */
private int sequence(CommandSourceStack source, ServerPlayer target, String type, float speed) {
NemesisSequenceKind kind = NemesisSequenceKind.parse(type);

boolean started = NemesisOrbitManager.INSTANCE.startSequence(
source.m_81377_(),
target,
kind,
speed
);

if (!started) {
source.m_81352_(Component.m_237113_("Nemesis sequence could not start."));
return 0;
}

// Feedback names the kind constant, the player's profile name and the speed. A speed of 2.5 prints
// as 2.5x; the omitted-speed default prints as 1.0x.
source.m_288197_(
() -> Component.m_237113_(
"Nemesis sequence " + kind.name()
+ " targeting " + target.m_36316_().getName()
+ " at " + speed + "x speed."
),
false
);

return 1;
}

/**
 * No checks here: the call is made and the command always reports success with result 1.
 */
private int awakenNow(CommandSourceStack source, ServerPlayer target, float speed) {
NemesisOrbitManager.INSTANCE.awakenNow(source.m_81377_(), target, speed);
source.m_288197_(() -> Component.m_237113_("Nemesis awakening forced."), false);
return 1;
}

/**
 * Silent in both cases. The caller only learns from the result whether requestSequence accepted
 * the kind.
 */
private int request(CommandSourceStack source,
ServerPlayer target,
String type) {
NemesisSequenceKind kind = NemesisSequenceKind.parse(type);

boolean accepted = NemesisOrbitManager.INSTANCE.requestSequence(
source.m_81377_(),
target,
kind
);
if (!accepted) {
return 0;
}

return 1;
}

private int release(CommandSourceStack source, ServerPlayer target) {
return NemesisOrbitManager.INSTANCE.releaseTarget(source.m_81377_(), target) ? 1 : 0;
}

/**
 * A false result from forceDetect is reported as the target not being searched for, and the
 * command returns 0.
 */
private int detect(CommandSourceStack source, ServerPlayer target) {
boolean detected = NemesisOrbitManager.INSTANCE.forceDetect(
source.m_81377_(),
target
);

if (!detected) {
source.m_81352_(
Component.m_237113_(
"Nemesis is not currently searching that target."
)
);
return 0;
}

source.m_288197_(
() -> Component.m_237113_(
"Nemesis detection forced for "
+ target.m_36316_().getName()
),
false
);

return 1;
}

/**
 * On success, feedback states that Java-side lock and lighting are active and that the KubeJS
 * payload bridge was requested.
 */
private int forceFullInterdiction(CommandSourceStack source, ServerPlayer target) {
boolean started = NemesisOrbitManager.INSTANCE.forceFullInterdiction(source.m_81377_(), target);
if (!started) {
source.m_81352_(Component.m_237113_("Nemesis full interdiction test could not start for that target."));
return 0;
}
source.m_288197_(
() -> Component.m_237113_(
"Nemesis full interdiction forced for "
+ target.m_36316_().getName()
+ ". Java lock/lighting is active and the KubeJS payload bridge was requested."
),
false
);
return 1;
}

/**
 * Any result of zero or below from testArtilleryBridge counts as failure. A positive value is
 * passed through unchanged as the command result, so a return of 3 makes the command report 3.
 */
private int testArtillery(CommandSourceStack source, ServerPlayer target) {
int result = NemesisOrbitManager.INSTANCE.testArtilleryBridge(source.m_81377_(), target);
if (result <= 0) {
source.m_81352_(Component.m_237113_("Nemesis artillery test failed. Diagnostic details were written to server.log."));
return 0;
}
source.m_288197_(
() -> Component.m_237113_(
"Nemesis artillery test launched for "
+ target.m_36316_().getName()
+ ". A projectile should descend from at least 320 blocks above the target."
),
false
);
return result;
}

/**
 * Fails with result 0 when escalateDetected refuses, which the message describes as no confirmed
 * lock being held.
 */
private int escalate(CommandSourceStack source, ServerPlayer target) {
boolean accepted = NemesisOrbitManager.INSTANCE.escalateDetected(source.m_81377_(), target);
if (!accepted) {
source.m_81352_(Component.m_237113_("Nemesis does not currently hold a confirmed lock on that target."));
return 0;
}
source.m_288197_(
() -> Component.m_237113_(
"Nemesis interdiction armed for "
+ target.m_36316_().getName()
+ "; ACQUIRED and LOCK will complete before authorization."
),
false
);
return 1;
}

/**
 * Parses the phase word and hands the duration through as given, including the -1 used when none
 * was typed. A refused start returns 0 without any message.
 */
private int manualPhase(CommandSourceStack source, ServerPlayer target, String phaseName, int durationTicks) {
NemesisOrbitPhase phase = NemesisOrbitPhase.parse(phaseName);

boolean started = NemesisOrbitManager.INSTANCE.startManualPhase(
source.m_81377_(),
target,
phase,
durationTicks
);

if (!started) {
return 0;
}

source.m_288197_(
() -> Component.m_237113_(
"Nemesis direct phase " + phase.name()
+ " targeting " + target.m_36316_().getName()
+ ". This skips the global approach sequence."
),
false
);

return 1;
}

private int clearSmooth(CommandSourceStack source) {
NemesisOrbitManager.INSTANCE.clearSmooth(source.m_81377_());
source.m_288197_(() -> Component.m_237113_("Nemesis egress/return started."), false);
return 1;
}

/**
 * Unlike clearSmooth, this puts the manager straight back into its dormant/home state.
 */
private int hardClear(CommandSourceStack source) {
NemesisOrbitManager.INSTANCE.hardClear(source.m_81377_());
source.m_288197_(() -> Component.m_237113_("Nemesis hard-reset to its dormant/home state."), false);
return 1;
}

private int resetAwaken(CommandSourceStack source) {
NemesisOrbitManager.INSTANCE.resetAwakening(source.m_81377_());
source.m_288197_(() -> Component.m_237113_("Nemesis awakening and uptime reset."), false);
return 1;
}

/**
 * The long argument has a lower bound of 0 but no upper bound, so any non-negative tick count
 * reaches setUptimeTicks.
 */
private int setUptime(CommandSourceStack source, long ticks) {
NemesisOrbitManager.INSTANCE.setUptimeTicks(source.m_81377_(), ticks);
source.m_288197_(() -> Component.m_237113_("Nemesis uptime set to " + ticks + " ticks."), false);
return 1;
}

/**
 * The result count is the only output: 1 when isAwakened returns true, otherwise 0.
 */
private int gate(CommandSourceStack source) {
return NemesisOrbitManager.INSTANCE.isAwakened(source.m_81377_()) ? 1 : 0;
}

/**
 * Embeds the heat manager's debug text for the player after the player's profile name.
 */
private int campaignDebug(CommandSourceStack source, ServerPlayer target) {
source.m_288197_(() -> Component.m_237113_(
"Nemesis campaign " + target.m_36316_().getName() + ": "
+ net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager.INSTANCE.debug(target)
), false);
return 1;
}

/**
 * The manager builds the whole Component itself; this method just forwards it as feedback.
 */
private int bridgeDebug(CommandSourceStack source, ServerPlayer target) {
source.m_288197_(() -> NemesisOrbitManager.INSTANCE.bridgeDebug(target), false);
return 1;
}

/**
 * The serial is shown in chat and also returned as the command result, so a serial of 7 makes the
 * command report 7.
 */
private int contactSerial(CommandSourceStack source, ServerPlayer target) {
int serial = NemesisOrbitManager.INSTANCE.contactSerialFor(target);
source.m_288197_(() -> Component.m_237113_(
"Nemesis detection serial for " + target.m_36316_().getName() + ": " + serial
), false);
return serial;
}


/**
 * None of the three visual-event handlers prints feedback; each always returns 1 once the event
 * has been sent.
 */
private int visualEvent(CommandSourceStack source, String typeName, float intensity) {
NemesisVisualEventType type = NemesisVisualEventType.parse(typeName);
NemesisOrbitManager.INSTANCE.sendVisualEvent(source.m_81377_(), type, intensity);
return 1;
}

private int visualEventAt(CommandSourceStack source, ServerPlayer target, String typeName, float intensity) {
NemesisVisualEventType type = NemesisVisualEventType.parse(typeName);
// The player's three coordinate getters fill the Vec3 in x, y, z order. The position is a snapshot
// taken when the command runs.
NemesisOrbitManager.INSTANCE.sendVisualEvent(source.m_81377_(), type, intensity, new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()));
return 1;
}

private int visualEventPos(CommandSourceStack source, String typeName, float intensity, double x, double y, double z) {
NemesisVisualEventType type = NemesisVisualEventType.parse(typeName);
NemesisOrbitManager.INSTANCE.sendVisualEvent(source.m_81377_(), type, intensity, new Vec3(x, y, z));
return 1;
}

private int visualDebug(CommandSourceStack source) {
// The method reference serves as the feedback supplier, so the manager builds the text.
source.m_288197_(NemesisOrbitManager.INSTANCE::visualDebug, false);
return 1;
}


/**
 * The word auto is matched without regard to case, so AUTO and Auto also clear the override.
 */
private int doctrine(CommandSourceStack source, ServerPlayer target, String doctrineName) {
boolean automatic = "auto".equalsIgnoreCase(doctrineName);
// A null override hands doctrine selection back to the automatic logic
NemesisDoctrine doctrine = automatic ? null : NemesisDoctrine.parse(doctrineName);
net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager.INSTANCE.setDoctrineOverride(target, doctrine);
// In the automatic case doctrine is null, so AUTO is printed. The == check against
// PLANETARY_ANNIHILATION is then simply false rather than a dereference. The extra note appears
// only for that doctrine.
source.m_288197_(() -> Component.m_237113_(
"Nemesis doctrine for " + target.m_36316_().getName() + " set to "
+ (automatic ? "AUTO" : doctrine.name())
+ (doctrine == NemesisDoctrine.PLANETARY_ANNIHILATION ? ". This changes doctrine state only; use /ffbox_nemesis_planetary start to fire the world event." : ".")
), false);
return 1;
}

/**
 * Feedback echoes the added amounts with a plus sign, for example anger 12.5 prints as anger
 * +12.5, followed by the reason text as typed.
 */
private int provoke(CommandSourceStack source, ServerPlayer target, float anger, float certainty, String reason) {
net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager.INSTANCE.addProvocation(target, anger, certainty, reason);
source.m_288197_(() -> Component.m_237113_(
"Nemesis provocation recorded for " + target.m_36316_().getName()
+ ": anger +" + anger + ", certainty +" + certainty + ", reason=" + reason
), false);
return 1;
}

private int planetaryStart(CommandSourceStack source, ServerPlayer target, int durationSeconds, int severity) {
boolean started = NemesisPlanetaryAnnihilationManager.INSTANCE.start(source.m_81377_(), target, durationSeconds, severity);
if (!started) {
source.m_81352_(Component.m_237113_("Planetary Annihilation could not start."));
return 0;
}
// The argument caps severity at 3, so the severe-scarring text appears only for exactly 3, while 1
// and 2 get the budget-capped wording. Unlike most feedback in this class, these planetary
// messages pass true as the second argument.
source.m_288197_(() -> Component.m_237113_(
"Planetary Annihilation started around " + target.m_36316_().getName()
+ " for " + durationSeconds + " seconds at severity " + severity
+ (severity >= 3 ? ". Admin severity 3 permits severe terrain scarring." : ". Terrain mutation is budget-capped.")
), true);
return 1;
}

private int planetaryStop(CommandSourceStack source) {
// The word operator is passed to stop as its reason. A false result means no event is running, and
// the command returns 0.
boolean stopped = NemesisPlanetaryAnnihilationManager.INSTANCE.stop(source.m_81377_(), "operator");
if (!stopped) {
source.m_81352_(Component.m_237113_("No Planetary Annihilation event is active."));
return 0;
}
source.m_288197_(() -> Component.m_237113_("Planetary Annihilation stopped."), true);
return 1;
}

private int planetaryDebug(CommandSourceStack source) {
source.m_288197_(() -> NemesisPlanetaryAnnihilationManager.INSTANCE.debug(source.m_81377_()), false);
return 1;
}

/**
 * Both debug commands land here.
 */
private int debug(CommandSourceStack source) {
// When m_81373_ does not give a ServerPlayer, player is null and the manager's debug receives
// null.
ServerPlayer player = source.m_81373_() instanceof ServerPlayer p ? p : null;
source.m_288197_(
() -> NemesisOrbitManager.INSTANCE.debug(player, source.m_81377_()),
false
);
return 1;
}

/**
 * Older numeric interface that turns mode into a manual phase with the given tick duration.
 */
private int legacy(Collection<ServerPlayer> players, int mode, int ticks) {
NemesisOrbitPhase phase;

// Maps the old numeric orbit modes onto manual phases
switch (mode) {
// Modes 1 and 2 both map to PING, 3 maps to SWEEP, 4 maps to LOCK, and 0, the only other value the
// argument allows, falls to RETURN.
case 1 -> phase = NemesisOrbitPhase.PING;
case 2 -> phase = NemesisOrbitPhase.PING;
case 3 -> phase = NemesisOrbitPhase.SWEEP;
case 4 -> phase = NemesisOrbitPhase.LOCK;
default -> phase = NemesisOrbitPhase.RETURN;
}

NemesisOrbitPhase selectedPhase = phase;

for (ServerPlayer player : players) {
// Players for which m_20194_() gives null are skipped, since that value is passed to the manager.
if (player.m_20194_() != null) {
if (NemesisOrbitManager.INSTANCE.startManualPhase(
player.m_20194_(),
player,
selectedPhase,
ticks
)) {
// Stops at the first player for which startManualPhase returns true, so at most one of the
// selected players gets the phase.
return 1;
}
}
}

// Reached when every selected player was skipped or refused.
return 0;
}
}

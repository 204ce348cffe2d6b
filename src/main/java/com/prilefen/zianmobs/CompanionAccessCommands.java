/*
 * Registers /zianmobs companion grant, revoke and status, each taking a player word and a pet
 * word, and routes all three to apply. apply re-checks permission and requires the Companions
 * service to be ready and bound to this server. It then resolves the pet and the owner, performs
 * the action and reports the resulting access state to the sender. For grant and revoke it also
 * messages the owner if they are online. Any RuntimeException becomes a failure message and result
 * 0; success returns 1.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.CompanionLife;
import com.prilefen.zianmobs.core.ZoneStatus;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class CompanionAccessCommands {
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root is open to everyone, but the companion node requires admin.companions, so other
        // sources cannot see or run its subcommands. seconds accepts 0 to 31,536,000, which is 365
        // days.
        var root = Commands.literal("zianmobs").requires(source -> true)
                .then(Commands.literal("companion").requires(source -> MobsPermissions.allows(source, "admin.companions"))
                        .then(Commands.literal("grant").then(player().then(pet().executes(c -> apply(c, "grant", 0)).then(Commands.argument("seconds", IntegerArgumentType.integer(0, 31_536_000)).executes(c -> apply(c, "grant", IntegerArgumentType.getInteger(c, "seconds")))))))
                        .then(Commands.literal("revoke").then(player().then(pet().executes(c -> apply(c, "revoke", 0)))))
                        .then(Commands.literal("status").then(player().then(pet().executes(c -> apply(c, "status", 0))))));
        dispatcher.register(root);
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> player() {
        // Only online names are suggested; offline owners must be typed as a UUID.
        return Commands.argument("player", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.suggest(c.getSource().getServer().getPlayerNames(), b));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> pet() {
        return Commands.argument("pet", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.suggest(CompanionContent.IDS, b));
    }

    /**
     * The name is tried as an online player first, then parsed as a UUID. Anything else becomes a
     * Spanish error that apply reports.
     */
    static UUID target(CommandSourceStack source, String name) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        try { return UUID.fromString(name); } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Jugador no conectado. Usa su UUID para gestionar un acceso sin conexión.");
        }
    }

    private static int apply(CommandContext<CommandSourceStack> context, String action, int seconds) {
        var source = context.getSource();
        try {
            if (!MobsPermissions.allows(source, "admin.companions")) throw new IllegalArgumentException("Solo administradores pueden gestionar accesos");
            var service = Companions.current;
            // A service bound to a different server instance counts as unavailable.
            if (service == null || !service.ready || service.server != source.getServer()) throw new IllegalArgumentException("Compañeros no disponibles");
            // The pet's config is looked up before any change, so an exception there aborts with
            // no grant or revoke.
            String id = StringArgumentType.getString(context, "pet"); service.config(id);
            String name = StringArgumentType.getString(context, "player"); var owner = target(source, name);
            if (action.equals("grant")) {
                // Values 1 to 9 are rejected; 0 is permanent.
                if (seconds != 0 && seconds < 10) throw new IllegalArgumentException("Duración: 0 permanente, o al menos 10 segundos");
                // seconds * 1000L multiplies in long, since 31,536,000,000 overflows int. addExact
                // throws ArithmeticException on overflow, which the catch turns into a failure.
                // For example, 30 gives now + 30,000.
                service.grant(owner, id, seconds == 0 ? Long.MAX_VALUE : Math.addExact(service.now(), seconds * 1000L));
            } else if (action.equals("revoke")) service.revoke(owner, id);
            // A missing grant reads as 0. Access also needs the pet to be enabled in config.
            long until = service.owner(owner).grants().getOrDefault(id, 0L); boolean allowed = service.config(id).enabled() && CompanionLife.unlocked(until, service.now());
            // Remaining seconds round up, clamped at 0: 1,500 ms left gives (1500 + 999) / 1000 =
            // 2.
            String message = "✦ Vínculos » " + name + " · " + CompanionContent.name(id) + " · " + (action.equals("revoke") ? "acceso retirado"
                    : allowed ? until == Long.MAX_VALUE ? "acceso permanente" : "acceso por " + Math.max(0, (until - service.now() + 999) / 1000) + " s" : "sin acceso activo");
            source.sendSuccess(() -> Component.literal(message), false);
            // status adds the upgrade summary and the revive countdown, rounded the same way.
            if (action.equals("status")) source.sendSuccess(() -> Component.literal(service.upgrades(owner, id).summary() + " · Revive en " + Math.max(0, (service.life(owner, id).reviveAt() - service.now() + 999) / 1000) + " s"), false);
            else {
                var online = source.getServer().getPlayerList().getPlayer(owner);
                if (online != null) {
                    String personal = action.equals("revoke") ? "Acceso a " + CompanionContent.name(id) + " retirado. Tus mejoras se conservan."
                            : CompanionContent.name(id) + (seconds == 0 ? " tiene acceso permanente." : " estará contigo durante " + ZoneStatus.countdown(seconds * 1000L) + ".");
                    online.sendSystemMessage(Component.literal("✦ Compañeros » " + personal).withStyle(ChatFormatting.GOLD));
                }
            }
            return 1;
        } catch (RuntimeException ex) {
            // Exceptions without a message get a generic Spanish failure text.
            source.sendFailure(Component.literal(ex.getMessage() == null ? "No se pudo gestionar el acceso" : ex.getMessage())); return 0;
        }
    }
}

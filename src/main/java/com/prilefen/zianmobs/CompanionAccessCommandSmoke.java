/*
 * An in-game self-test that sends the companion admin commands through the server's real
 * dispatcher, first as the console and then as a permission-0 player source. Each result is
 * checked against the Companions service state and finally against the JSON saved on disk.
 * service.clock is swapped for a controllable clock so a timed grant can be expired by advancing
 * now[0], and the finally block calls store and restores the previous clock. The first failed
 * check throws IllegalStateException with its message.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CompanionLife;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.LongSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class CompanionAccessCommandSmoke {
    /**
     * Fails the whole test with an exception carrying the message.
     */
    static void check(boolean value, String message) { if (!value) throw new IllegalStateException(message); }

    static void run(ServerPlayer p, Companions service) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = p.server.getCommands().getDispatcher();
        CommandSourceStack console = p.server.createCommandSourceStack();
        // Later steps depend on the console having no entity and permission level 2.
        check(console.getEntity() == null && console.hasPermission(2), "Test source is not administrative console");
        String id = "cubee_lush", prefix = "zianmobs companion ", who = p.getUUID().toString(); LongSupplier previousClock = service.clock;
        // A one-element array lets the clock lambda read a value the test later changes. levels
        // snapshots the upgrades so later checks can confirm that revokes and regrants keep them.
        final long[] now = { service.now() }; service.clock = () -> now[0]; service.store(p.getUUID(), false); var levels = service.upgrades(p.getUUID(), id);
        try {
            check(dispatcher.execute(prefix + "grant " + who + " " + id, console) == 1 && service.allowed(p, id), "Console permanent grant failed");
            // Injuring the pet by 2 and saving its life state lets the revoke checks detect
            // healing or cooldown resets.
            service.summon(p, id); var pet = service.activeEntity(p.getUUID()); pet.hurt(p.damageSources().generic(), 2f); float injured = pet.getHealth(); CompanionLife state = service.life(p.getUUID(), id);
            check(dispatcher.execute(prefix + "revoke " + who + " " + id, console) == 1 && !service.allowed(p, id) && service.activeEntity(p.getUUID()) == null, "Console revoke did not withdraw active companion");
            check(service.upgrades(p.getUUID(), id).equals(levels) && service.life(p.getUUID(), id).health() == injured, "Revocation lost upgrades or healed pet");
            check(service.life(p.getUUID(), id).supportAt() == state.supportAt() && service.life(p.getUUID(), id).attackAt() == state.attackAt(), "Revoke reset cooldowns");
            // A 30-second grant must store an expiry of now plus 30,000 ms.
            check(dispatcher.execute(prefix + "grant " + who + " " + id + " 30", console) == 1 && service.owner(p.getUUID()).grants().get(id) == now[0] + 30000, "Console timed grant failed");
            // Advancing 30,001 ms puts the clock one millisecond past the expiry before
            // checkAccess runs.
            service.summon(p, id); now[0] += 30001; service.checkAccess(p);
            check(!service.allowed(p, id) && service.activeEntity(p.getUUID()) == null, "Timed access failed to expire and withdraw companion");
            // Duration 0 means permanent, which is stored as Long.MAX_VALUE.
            check(dispatcher.execute(prefix + "grant " + who + " " + id + " 0", console) == 1 && service.owner(p.getUUID()).grants().get(id) == Long.MAX_VALUE && service.upgrades(p.getUUID(), id).equals(levels), "Restoring access lost upgrades");
            // The read-only and rejected commands below must leave data equal to this snapshot.
            var saved = service.data; check(dispatcher.execute(prefix + "status " + who + " " + id, console) == 1 && service.data.equals(saved), "Status changed data");
            // One second is below the 10-second minimum, so the command must return 0.
            check(dispatcher.execute(prefix + "grant " + who + " " + id + " 1", console) == 0 && service.data.equals(saved), "Invalid duration changed access");
            check(dispatcher.execute(prefix + "grant " + who + " invalid_pet", console) == 0 && service.data.equals(saved), "Invalid pet changed access");
            var guest = p.createCommandSourceStack().withPermission(0);
            // The companion node's requires check must hide the subtree from a level-0 source.
            check(!dispatcher.getRoot().getChild("zianmobs").getChild("companion").canUse(guest), "Non-OP can access administrative commands");
            boolean rejected = false;
            // Brigadier rejects a command that fails a node's requires check by throwing
            // CommandSyntaxException, which the test counts as the expected outcome.
            try { dispatcher.execute(prefix + "revoke " + who + " " + id, guest); } catch (CommandSyntaxException expected) { rejected = true; }
            check(rejected && service.data.equals(saved), "Non-OP command changed grant");
            var disk = AtomicJson.read(service.file, Companions.Data.class, null);
            check(disk.owners().get(p.getUUID()).grants().get(id) == Long.MAX_VALUE && disk.owners().get(p.getUUID()).upgrades().get(id).equals(levels), "Console access change not persisted");
        } finally { service.store(p.getUUID(), false); service.clock = previousClock; }
    }
}

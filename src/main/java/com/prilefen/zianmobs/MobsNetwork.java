/*
 * Defines the custom packets exchanged on the "mobs-ux-12" channel and routes the ones that arrive
 * at the server. Request asks for a section view. Action and PetAction carry a token, an operation
 * name and a JSON body, and View carries JSON back to the client. Incoming handlers run through
 * enqueueWork and dispatch to personal rewards, the companion handler or the admin object,
 * depending on the section or token. send is the server-side path for outgoing views.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.client.ZoneLines;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class MobsNetwork {
  public record Request(String section, String id) implements CustomPacketPayload {
    public static final Type<Request> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zianmobs", "request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
        new StreamCodec<>() {
          @Override
          public Request decode(RegistryFriendlyByteBuf b) {
            // Decode limits match encode: the section may have up to 32 characters and the id up
            // to 128. Longer strings make the codec throw instead of being cut short.
            return new Request(b.readUtf(32), b.readUtf(128));
          }

          @Override
          public void encode(RegistryFriendlyByteBuf b, Request v) {
            b.writeUtf(v.section, 32);
            b.writeUtf(v.id, 128);
          }
        };

    @Override
    public Type<Request> type() {
      return TYPE;
    }
  }

  public record Action(UUID token, String operation, String json) implements CustomPacketPayload {
    public static final Type<Action> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zianmobs", "action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC =
        new StreamCodec<>() {
          @Override
          public Action decode(RegistryFriendlyByteBuf b) {
            // The JSON body may have up to 32768 characters, and the operation name is limited to
            // 32.
            return new Action(b.readUUID(), b.readUtf(32), b.readUtf(32768));
          }

          @Override
          public void encode(RegistryFriendlyByteBuf b, Action v) {
            b.writeUUID(v.token);
            b.writeUtf(v.operation, 32);
            b.writeUtf(v.json, 32768);
          }
        };

    @Override
    public Type<Action> type() {
      return TYPE;
    }
  }

  public record View(String json) implements CustomPacketPayload {
    public static final Type<View> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zianmobs", "view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC =
        new StreamCodec<>() {
          @Override
          public View decode(RegistryFriendlyByteBuf b) {
            // Views are the largest payload, up to 131072 characters, which is 128 * 1024 and
            // equals the check in send.
            return new View(b.readUtf(131072));
          }

          @Override
          public void encode(RegistryFriendlyByteBuf b, View v) {
            b.writeUtf(v.json, 131072);
          }
        };

    @Override
    public Type<View> type() {
      return TYPE;
    }
  }

  /** Serialized JSON of a view to send to a client. */
  record JsonView(String json) {}

  /**
   * While this is null, admin section requests and every Action packet, including reward claims,
   * are ignored.
   */
  static MobsAdmin admin;

  public record PetAction(UUID token, String operation, String json)
      implements CustomPacketPayload {
    public static final Type<PetAction> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zianmobs", "companion_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PetAction> CODEC =
        new StreamCodec<>() {
          @Override
          public PetAction decode(RegistryFriendlyByteBuf b) {
            // Companion packets have tighter limits: 24 characters for the operation and 8192 for
            // the body.
            return new PetAction(b.readUUID(), b.readUtf(24), b.readUtf(8192));
          }

          @Override
          public void encode(RegistryFriendlyByteBuf b, PetAction v) {
            b.writeUUID(v.token);
            b.writeUtf(v.operation, 24);
            b.writeUtf(v.json, 8192);
          }
        };

    @Override
    public Type<PetAction> type() {
      return TYPE;
    }
  }

  public static void register(IEventBus bus) {
    bus.addListener((RegisterPayloadHandlersEvent e) -> {
      var channel = e.registrar("mobs-ux-12");
      // enqueueWork runs the handler on the main game thread instead of the network thread.
      channel.playToServer(Request.TYPE, Request.CODEC, (p, c) -> c.enqueueWork(() -> {
        if (c.player() instanceof ServerPlayer s) {
          // The "my_rewards" section is checked before the companion and admin routing.
          if (p.section().equals("my_rewards")) {
            PersonalRewards.open(s);
            return;
          }
          // A section that starts with "companion" goes to the companion handler when one exists.
          // Otherwise, including when that handler is absent, it falls through to admin.
          if (p.section().startsWith("companion") && Companions.current != null)
            Companions.current.request(s, p.section(), p.id());
          else if (admin != null)
            admin.request(s, p.section(), p.id());
        }
      }));
      channel.playToServer(Action.TYPE, Action.CODEC, (p, c) -> c.enqueueWork(() -> {
        if (c.player() instanceof ServerPlayer s && admin != null) {
          // Tokens known to PersonalRewards count as claims; every other token goes to admin.
          if (PersonalRewards.handles(s, p.token()))
            PersonalRewards.claim(s, p.token(), p.operation(), p.json());
          else
            admin.action(s, p);
        }
      }));
      channel.playToServer(PetAction.TYPE, PetAction.CODEC, (p, c) -> c.enqueueWork(() -> {
        if (c.player() instanceof ServerPlayer s && Companions.current != null)
          Companions.current.action(s, p);
      }));
      // On the client, the received JSON is passed to ZoneLines.receive on the client thread.
      channel.playToClient(View.TYPE, View.CODEC,
          (v, c) -> c.enqueueWork(() -> ZoneLines.receive(v.json())));
    });
  }

  static void send(ServerPlayer p, JsonView view) {
    String json = view.json();
    // Oversized views are rejected here with a clear message, using the same limit the View codec
    // enforces.
    if (json.length() > 128 * 1024)
      throw new IllegalArgumentException("Vista demasiado grande");
    PacketDistributor.sendToPlayer(p, new View(json));
  }
}

// Stand-in for Brigadier (com.mojang.brigadier.Message): plain state, no game mechanics.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

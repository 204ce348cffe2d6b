// Stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandExceptionType): plain state, no game mechanics.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

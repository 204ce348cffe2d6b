// Stand-in for Brigadier (com.mojang.brigadier.exceptions.DynamicCommandExceptionType): plain state, no game mechanics.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

public class DynamicCommandExceptionType implements CommandExceptionType {
    private final Function function;

    public DynamicCommandExceptionType(Function function) { this.function = function; }

    /**
     * This stub has no context-free create(arg), unlike Brigadier.
     */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object arg) {
        return new CommandSyntaxException(this, function.apply(arg), reader.getString(), reader.getCursor());
    }

    public interface Function {
        Message apply(Object arg);
    }
}

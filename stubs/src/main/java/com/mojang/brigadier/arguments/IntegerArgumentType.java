// Stand-in for Brigadier (com.mojang.brigadier.arguments.IntegerArgumentType): plain state, no game mechanics.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooLow().createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooHigh().createWithContext(reader, result, maximum);
        }
        return result;
    }

    @Override public boolean equals(Object o) { return o instanceof IntegerArgumentType t && t.minimum == minimum && t.maximum == maximum; }
    @Override public int hashCode() { return 31 * minimum + maximum; }
    /**
     * This always prints both bounds. Brigadier writes integer() when neither bound is set and
     * integer(min) when only the minimum is set.
     */
    @Override public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}

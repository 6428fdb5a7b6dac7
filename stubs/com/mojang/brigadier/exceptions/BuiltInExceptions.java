// Stand-in for Brigadier's BuiltInExceptions: the standard reader, argument and dispatcher error kinds.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Brigadier's class implements BuiltInExceptionProvider and offers many more kinds, such as the
 * number, quote and boolean reader errors; this stub has only the five below.
 */
public class BuiltInExceptions {
    private static final DynamicCommandExceptionType LITERAL_INCORRECT =
            new DynamicCommandExceptionType(expected -> new LiteralMessage("Expected literal " + expected));

    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT =
            simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType DISPATCHER_INCOMPLETE_COMMAND =
            simple("Unknown or incomplete command");
    private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public DynamicCommandExceptionType literalIncorrect() {
        return LITERAL_INCORRECT;
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return DISPATCHER_UNKNOWN_COMMAND;
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return DISPATCHER_UNKNOWN_ARGUMENT;
    }

    /** Not in real Brigadier (which reuses "Unknown command"); a line that parses but reaches no executes(). */
    public SimpleCommandExceptionType dispatcherIncompleteCommand() {
        return DISPATCHER_INCOMPLETE_COMMAND;
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR;
    }
}

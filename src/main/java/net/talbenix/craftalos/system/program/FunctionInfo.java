/*
 * Keeps a registry of function signatures (ident plus argument names) and a reference count of
 * include names. loadFunctions fills the registry from a parsed program, and lookups of unknown
 * idents return a shared sentinel instead of null. Includes stay active until every addInclude has
 * a matching removeInclude.
 */
package net.talbenix.craftalos.system.program;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.craftalos.program.node.TopNode;

public class FunctionInfo {

    /**
     * The sentinel is never stored in the map, because putFunction skips empty idents.
     */
    private static final Function FUNCTION_NOT_FOUND = new Function("", "");

    private final Map<String, Function> functions = new HashMap<>();
    private final Map<String, Integer> includes = new HashMap<>();

    public static class Function {
        private final String ident;
        private final String[] args;
        public Function(String ident, String... args) {
            this.ident = ident;
            this.args = args;
        }

        public String getIdent() {
            return ident;
        }

        public String[] getArgs() {
            return args;
        }

        /**
         * Only argument names are compared, so two functions with different idents but the same
         * arguments are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Function) {
                final Function f = (Function) o;
                if (args.length != f.args.length)
                    return false;
                for (int i = 0; i < args.length; i++)
                    if (!args[i].equals(f.args[i]))
                        return false;
                return true;
            } else
                return false;
        }
    }

    /**
     * Adds or replaces entries by ident and never clears earlier ones, so functions missing from
     * the program stay registered.
     */
    void loadFunctions(TopNode program) {
        program.getFunctions()
                .stream()
                .forEach(f -> {
                    String[] args = f.getArgumentsNames();
                    putFunction(new Function(f.getIdent(), args));
                });
    }

    public void putFunction(Function function) {
        if (function.getIdent().length() > 0)
            functions.put(function.getIdent(), function);
    }

    public void removeFunction(String ident) {
        functions.remove(ident);
    }

    public Function getFunctionInfo(String ident) {
        return functions.getOrDefault(ident, FUNCTION_NOT_FOUND);
    }

    /**
     * For example, two addInclude("x") calls give a count of 2; one removeInclude keeps "x"
     * included and a second drops it.
     */
    public void addInclude(String name) {
        if (includes.containsKey(name))
            includes.put(name, includes.get(name) + 1);
        else
            includes.put(name, 1);
    }

    public void removeInclude(String name) {
        // Removing a name that was never added does nothing.
        if (includes.getOrDefault(name, 0) > 1)
            includes.put(name, includes.get(name) - 1);
        else if (includes.containsKey(name))
            includes.remove(name);
    }

    public boolean isIncluded(String name) {
        return includes.containsKey(name);
    }
}

package com.zenmeren.arkadia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LoopbackServer;

/**
 * The start: boots the app in its host and plays a script of C# calls and player actions, one a line
 * (README, "The start"). Run with {@code mvn -q test -Prun -Dscript=examples/start.txt}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Where the game's classes are looked up when a script names a class without its package. */
    private static final String[] PACKAGES = {"com.tortetro.anysdk.", "com.pelverel.uicollector.", "com.pelverel.bugly.unity.",
            "com.pelverel.googlebreakpad.", "com.android.gl2jni.", "com.taldelor.voicechannel.unity3d.",
            "com.taldelor.api.voichannel.", "com.zenmeren.arkadia."};

    private GameHost host;
    /** What the last call returned ("type <id-name> =" types it). */
    private Object result;

    @Test
    public void run() throws Exception {
        // Android's own handler of uncaught exceptions: on a device it ends the app
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("Crash " + thread.getName() + " " + e));
        LoopbackServer.echo = true;
        host = GameHost.boot();
        host.echo = true;
        host.settle();
        // The script file defaults to examples/start.txt, relative to the working directory.
        BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("script", "examples/start.txt")));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (InvocationTargetException e) {
                host.crash(e.getCause()); // the call ended the game's thread
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            // Runs after every line, failed ones included.
            host.settle();
        }
        reader.close();
    }

    private void perform(String line) throws Exception {
        // At most three words, so the text given to "type" keeps its inner spaces.
        String[] words = line.split("\\s+", 3);
        if (words[0].equals("tap") && words.length > 2) {
            host.tap(words[1], Integer.parseInt(words[2]));
        } else if (words[0].equals("tap")) {
            host.tap(words[1]);
        } else if (words[0].equals("type")) {
            // "=" types the last call's result, "null" when it returned null or no call ran; no
            // text types an empty string.
            host.type(words[1], words.length > 2 ? (words[2].equals("=") ? String.valueOf(result) : words[2]) : "");
        } else if (words[0].equals("follow")) {
            host.follow(words[1]);
        } else if (words[0].equals("back")) {
            host.back();
        } else if (words[0].equals("screen")) {
            System.out.println("Screen " + host.activity().getClass().getSimpleName() + " " + host.screen());
        } else if (words[0].equals("install")) {
            host.install(words[1]);
        } else if (words[0].equals("wait")) {
            host.waitSeconds(Double.parseDouble(words[1]));
        } else {
            call(line);
        }
    }

    /** {@code Class.method(args)} or {@code Class.getInstance().method(args)}, as the C# side calls. */
    private void call(String line) throws Exception {
        Object receiver = null;
        // A "()." counts as a getter chain only when it holds the line's first '(', so
        // "A.getInstance().b(1)" chains but "A.b(c().d)" does not.
        int chain = line.indexOf("().");
        if (chain > 0 && chain < line.indexOf('(') + 1) {
            String getter = line.substring(0, chain);
            int dot = getter.lastIndexOf('.');
            // The getter is called as a static method with no arguments; its result becomes the
            // receiver.
            receiver = invoke(findClass(getter.substring(0, dot)), null, getter.substring(dot + 1), new Object[0]);
            line = line.substring(chain + 3);
        }
        int open = line.indexOf('(');
        String target = line.substring(0, open);
        // The arguments lie between the first '(' and the last ')'.
        Object[] args = parseArgs(line.substring(open + 1, line.lastIndexOf(')')));
        Object result;
        if (receiver != null) {
            result = invoke(receiver.getClass(), receiver, target, args);
        } else {
            int dot = target.lastIndexOf('.');
            result = invoke(findClass(target.substring(0, dot)), null, target.substring(dot + 1), args);
        }
        // Left unchanged when the call throws; a null return does reset it.
        this.result = result;
        if (result != null) {
            System.out.println("= " + result);
        }
    }

    private Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        // The first package holding the class wins, in the array's order.
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private Object invoke(Class<?> cls, Object receiver, String name, Object[] args) throws Exception {
        if (name.equals("payNext") || name.equals("credit")) {
            // a store or the Snail coin balance pays only when a test's own call sets it: a run stays unpaid
            throw new IllegalAccessException("only a test may set a store to pay");
        }
        // Takes the first public method, inherited ones included, with that name and argument
        // count; overloads of equal count are not told apart. Without a receiver only static
        // methods match.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && (receiver != null || Modifier.isStatic(m.getModifiers()))) {
                Object[] converted = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    converted[i] = convert(args[i], m.getParameterTypes()[i]);
                }
                return m.invoke(receiver, converted);
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(Object arg, Class<?> type) {
        // Literals arrive as Long or Double; narrowing to int wraps values out of range.
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == String.class) return n.toString();
        }
        // An unknown constant name throws IllegalArgumentException.
        if (arg instanceof String && type.isEnum()) {
            return Enum.valueOf((Class) type, (String) arg); // a setting such as BillingVersion
        }
        // Lists become arrays of the parameter's component type, each element converted the same
        // way.
        if (arg instanceof List && type.isArray()) {
            List<?> list = (List<?>) arg;
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                java.lang.reflect.Array.set(array, i, convert(list.get(i), type.getComponentType()));
            }
            return array;
        }
        // Anything else is passed as it is; Method.invoke then throws IllegalArgumentException on
        // a mismatch.
        return arg;
    }

    // --- literals: "text", 12, 1.5, true, null, ["a","b"], activity (the game's activity) ---

    private String text;
    private int pos;

    private Object[] parseArgs(String s) {
        // Parser state lives in these fields; an empty or blank argument list gives no arguments.
        text = s;
        pos = 0;
        List<Object> out = new ArrayList<Object>();
        skip();
        while (pos < text.length()) {
            out.add(value());
            skip();
            // A comma is skipped when present, so "1 2" also reads as two arguments.
            if (pos < text.length() && text.charAt(pos) == ',') {
                pos++;
                skip();
            }
        }
        return out.toArray();
    }

    private Object value() {
        char c = text.charAt(pos);
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (pos++; text.charAt(pos) != '"'; pos++) {
                if (text.charAt(pos) == '\\') {
                    pos++;
                    char e = text.charAt(pos);
                    // Only \n and \t are translated; any other escaped char stands for itself, so
                    // \" and \\ work. A string with no closing quote throws
                    // StringIndexOutOfBoundsException.
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                } else {
                    sb.append(text.charAt(pos));
                }
            }
            pos++;
            return sb.toString();
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos++;
            skip();
            while (text.charAt(pos) != ']') {
                list.add(value());
                skip();
                if (text.charAt(pos) == ',') {
                    pos++;
                    skip();
                }
            }
            pos++;
            return list;
        }
        int start = pos;
        // A bare word ends at a comma, a ']' or whitespace.
        while (pos < text.length() && ",]".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        // The host's activity at the time the line is parsed.
        if (word.equals("activity")) return host.activity();
        // A dot makes a Double, anything else a Long; "1e3" or an unknown word throws
        // NumberFormatException.
        if (word.contains(".")) return Double.valueOf(word);
        return Long.valueOf(word);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}

// Stand-in for the execution server that loads an algorithm through its factory: it reads a script,
// hands each line to the algorithm as the server would, and prints what the algorithm sends out.
package lansaren.host;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.algorithm.AbstractAlgorithmFactory;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.timebase.api.messages.securities.GenericInstrument;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Script lines: {@code name <ID>}, {@code factory <class>}, {@code set <property>[.<nested>] <value>},
 * {@code start}, {@code time +<ms>}, {@code call <method> <args>}, {@code fees <EXCHANGE> <SYMBOL> <maker> <taker>},
 * {@code price <SYMBOL> <bid> <ask>}, a message line {@code <Class> key=value ...} and an entry line
 * {@code +<Class> key=value ...} that adds to the previous market data package. {@code #} starts a comment.
 */
public final class ScriptHost {

    private static final String[] PACKAGES = {
        "lansaren.ember.message.trade", "lansaren.ember.message.smd", "lansaren.ember.message.risk",
        "lansaren.ember.message.trade.oms", "lansaren.anvil.message", "lansaren.timebase.api.messages.universal",
        "lansaren.timebase.api.messages", "lansaren.securitymaster.messages"};

    private final PrintStream out;
    private final HostContext context;
    private AbstractAlgorithmFactory factory;
    private Algorithm algorithm;
    /** The last message line, delivered once the entry lines that follow it are read. */
    private Object pending;
    private long sequence;

    public ScriptHost(PrintStream out) {
        this.out = out;
        this.context = new HostContext(out);
    }

    public static void main(String[] args) throws Exception {
        new ScriptHost(System.out).run(Files.readAllLines(Path.of(args[0])));
    }

    public void run(List<String> lines) {
        for (String text : lines) {
            String line = text.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (!line.startsWith("+"))
                attempt(this::deliverPending); // a message goes out once its entry lines are read
            attempt(() -> execute(line));
        }
        attempt(this::deliverPending);
    }

    private interface Step {
        void run() throws Exception;
    }

    private void attempt(Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.println("ERROR " + cause);
        }
    }

    private void deliverPending() throws Exception {
        Object message = pending;
        pending = null;
        if (message != null) {
            deliver(message);
            dutyCycle();
        }
    }

    private void execute(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "name" -> context.setName(words[1]);
            case "factory" -> factory = (AbstractAlgorithmFactory) Class.forName(words[1]).getConstructor().newInstance();
            case "set" -> setProperty(factory, words[1], line.split("\\s+", 3)[2]);
            case "start" -> {
                algorithm = factory.create(context);
                algorithm.open();
            }
            case "time" -> {
                for (long i = Long.parseLong(words[1].substring(1)); i > 0; i--) {
                    context.advance(1);
                    attempt(this::dutyCycle); // a cycle that throws prints its ERROR; the clock goes on
                }
            }
            case "call" -> call(words);
            case "fees" -> context.addFees(words[1], words[2], Decimal64Utils.parse(words[3]), Decimal64Utils.parse(words[4]));
            case "price" -> context.addPrice(words[1], Decimal64Utils.parse(words[2]), Decimal64Utils.parse(words[3]));
            default -> {
                if (words[0].startsWith("+") && pending instanceof PackageHeader) {
                    PackageHeader header = (PackageHeader) pending;
                    if (header.getEntries() == null)
                        header.setEntries(new ObjectArrayList<>());
                    ((ObjectArrayList<BaseEntryInfo>) header.getEntries()).add((BaseEntryInfo) create(words[0].substring(1), words));
                } else {
                    pending = create(words[0], words);
                }
            }
        }
    }

    /** An operator's call of a public method of the algorithm, e.g. "call enableTestMode 7". */
    private void call(String[] words) throws Exception {
        for (Method m : algorithm.getClass().getMethods()) {
            if (m.getName().equals(words[1]) && m.getParameterCount() == words.length - 2) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++)
                    args[i] = parse(m.getParameterTypes()[i], m.getGenericParameterTypes()[i], words[i + 2], null);
                m.setAccessible(true);
                m.invoke(algorithm, args);
                return;
            }
        }
        throw new NoSuchMethodException(words[1]);
    }

    private Object create(String name, String[] words) throws Exception {
        Object message = instantiate(findClass(name));
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            try {
                setProperty(message, words[i].substring(0, eq), words[i].substring(eq + 1));
            } catch (Exception e) {
                throw new IllegalArgumentException(words[i] + ": " + (e instanceof InvocationTargetException ? e.getCause() : e), e);
            }
        }
        return message;
    }

    /** Hands the message to the handler that takes its type; instruments and remote instruments also go to the host's services. */
    private void deliver(Object message) throws Exception {
        if (message instanceof GenericInstrument) {
            context.addRemoteInstrument((GenericInstrument) message);
            return;
        }
        if (message instanceof InstrumentUpdate) {
            context.getInstrumentSnapshot().put((InstrumentUpdate) message);
            if (algorithm == null)
                return;
        }
        Method sequenceGetter = getter(message.getClass(), "sequence");
        if (sequenceGetter != null && (Long) sequenceGetter.invoke(message) == Long.MIN_VALUE)
            message.getClass().getMethod("setSequence", long.class).invoke(message, ++sequence); // the server numbers requests
        Method handler = null;
        for (Method m : Algorithm.class.getMethods()) {
            if (m.getName().startsWith("on") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(message)
                && (handler == null || handler.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0])))
                handler = m;
        }
        if (handler == null)
            throw new IllegalArgumentException("No handler for " + message.getClass().getSimpleName());
        if (algorithm == null)
            throw new IllegalStateException("No algorithm yet for " + message.getClass().getSimpleName() + ": 'start' comes first");
        handler.invoke(algorithm, message);
    }

    private void dutyCycle() {
        if (algorithm instanceof ServiceWorkerAware)
            ((ServiceWorkerAware) algorithm).doLast(0);
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String prefix : new String[] {"Mutable", ""})
            for (String pkg : PACKAGES) {
                try {
                    Class<?> c = Class.forName(pkg + "." + prefix + name);
                    if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                        return c;
                } catch (ClassNotFoundException ignored) {
                }
            }
        throw new ClassNotFoundException(name);
    }

    private static Object instantiate(Class<?> type) throws Exception {
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
            type = findClass(type.getSimpleName());
        return type.getConstructor().newInstance();
    }

    /** Sets a property through its setter, or the field where there is none; "a.b" sets b of the bean in a. */
    static void setProperty(Object target, String name, String text) throws Exception {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Field field = findField(target.getClass(), name.substring(0, dot));
            Object bean = field.get(target);
            if (bean == null)
                field.set(target, bean = field.getType().getConstructor().newInstance());
            setProperty(bean, name.substring(dot + 1), text);
            return;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals("set" + capitalize(name)) && m.getParameterCount() == 1) {
                Method getter = getter(target.getClass(), name);
                m.invoke(target, parse(m.getParameterTypes()[0], m.getGenericParameterTypes()[0], text,
                    getter != null ? getter : m));
                return;
            }
        }
        Field field = findField(target.getClass(), name);
        field.set(target, parse(field.getType(), field.getGenericType(), text, null));
    }

    private static Object parse(Class<?> type, Type generic, String text, Method annotated) throws Exception {
        if (type == long.class) {
            if (annotated != null && annotation(annotated, Decimal.class))
                return Decimal64Utils.parse(text);
            if (annotated != null && annotation(annotated, Alphanumeric.class))
                return AlphanumericCodec.encode(text);
            return Long.parseLong(text);
        }
        if (type == int.class)
            return Integer.parseInt(text);
        if (type == double.class)
            return Double.parseDouble(text);
        if (type == boolean.class)
            return Boolean.parseBoolean(text);
        if (type.isEnum())
            return Enum.valueOf(type.asSubclass(Enum.class), text);
        if (type == Duration.class)
            return Duration.parse(text);
        if (type.isAssignableFrom(ObjectArrayList.class)) {
            // Compact list form: first:second,first:second (key:value, or symbol:ratio for legs).
            Class<?> element = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            ObjectArrayList<Object> list = new ObjectArrayList<>();
            for (String item : text.split(",")) {
                Object value = instantiate(element);
                String[] parts = item.split(":", 2);
                boolean keyed = getter(value.getClass(), "key") != null;
                setProperty(value, keyed ? "key" : "symbol", parts[0]);
                setProperty(value, keyed ? "value" : "ratio", parts[1]);
                list.add(value);
            }
            return list;
        }
        return text;
    }

    /** One line of text: the class name and each property that is set, decimals and alphanumeric ids as text. */
    static String format(Object message) {
        if (message == null)
            return "null";
        StringBuilder sb = new StringBuilder(message.getClass().getSimpleName().replaceFirst("^Mutable", ""));
        Map<String, Method> getters = new TreeMap<>();
        for (Method m : message.getClass().getMethods()) {
            String n = m.getName();
            String property = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : null;
            if (property != null && !property.isEmpty() && m.getParameterCount() == 0 && hasSetter(message.getClass(), property))
                getters.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), m);
        }
        for (Map.Entry<String, Method> e : getters.entrySet()) {
            String text = valueText(message, e.getValue());
            if (text != null)
                sb.append(' ').append(e.getKey()).append('=').append(text);
        }
        return sb.toString();
    }

    private static String valueText(Object message, Method getter) {
        Object value;
        try {
            value = getter.invoke(message);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (value instanceof Long) {
            long v = (Long) value;
            if (annotation(getter, Decimal.class))
                return Decimal64Utils.isNull(v) ? null : Decimal64Utils.toString(v);
            if (v == Long.MIN_VALUE)
                return null;
            return annotation(getter, Alphanumeric.class) ? AlphanumericCodec.decode(v) : Long.toString(v);
        }
        if (value instanceof Boolean)
            return (Boolean) value ? "true" : null;
        if (value instanceof Integer && (Integer) value == Integer.MIN_VALUE)
            return null;
        if (value instanceof ObjectList) {
            ObjectList<?> list = (ObjectList<?>) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++)
                sb.append(i > 0 ? ", " : "").append('{').append(format(list.get(i))).append('}');
            return sb.append(']').toString();
        }
        return value == null ? null : value.toString();
    }

    /** Looks for the annotation on the method and on the methods it implements or overrides. */
    private static boolean annotation(Method method, Class<? extends Annotation> type) {
        for (Class<?> c = method.getDeclaringClass(); c != null; c = c.getSuperclass())
            if (declares(c, method, type))
                return true;
        return false;
    }

    private static boolean declares(Class<?> c, Method method, Class<? extends Annotation> type) {
        try {
            if (c.getDeclaredMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(type))
                return true;
        } catch (NoSuchMethodException ignored) {
        }
        for (Class<?> i : c.getInterfaces())
            if (declares(i, method, type))
                return true;
        return false;
    }

    private static Method getter(Class<?> c, String property) {
        for (String prefix : new String[] {"get", "is"})
            try {
                return c.getMethod(prefix + capitalize(property));
            } catch (NoSuchMethodException ignored) {
            }
        return null;
    }

    private static boolean hasSetter(Class<?> c, String property) {
        for (Method m : c.getMethods())
            if (m.getName().equals("set" + property) && m.getParameterCount() == 1)
                return true;
        return false;
    }

    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}

package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the app's HealthManagerAPI server: the in-memory data it keeps.
 * One table per resource (rows are JSON objects), tables of reference data start from the seed
 * file data/&lt;table&gt;.json, plus SMS codes, tokens and uploaded files. The public methods
 * marked "test hook" are what a test calls. Nothing here marks an order paid (only test code does).
 */
public class Store {
    private final File dataDir;
    private final Map<String, List<Object>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    public Store(File dataDir) {
        this.dataDir = dataDir;
    }

    // ---------------------------------------------------------------- test hooks

    /** Test hook: the last SMS code sent to a phone (what the user reads in the SMS), or null. */
    public String smsCode(String mobilephone) {
        return smsCodes.get(mobilephone);
    }

    /** Test hook: makes a token valid for a person (e.g. to start a test logged in). */
    public void setToken(String token, long personIdNo) {
        tokens.put(token, personIdNo);
    }

    /** Test hook: makes a token stale, so the next call with it answers errorcode ESYS0001. */
    public void expireToken(String token) {
        tokens.remove(token);
    }

    /** Test hook: the rows of a table (live; copy before changing). */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : table(table)) {
            if (o instanceof Map) {
                out.add(map(o));
            }
        }
        return out;
    }

    /** Test hook: an uploaded file by its key (OSS "bucket/objectKey" or upload path), or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    /** Test hook: the keys of every uploaded file. */
    public Collection<String> fileKeys() {
        return files.keySet();
    }

    // ---------------------------------------------------------------- used by the server

    synchronized List<Object> table(String name) {
        List<Object> t = tables.get(name);
        if (t == null) {
            Object seed = seed(name);
            t = seed instanceof List ? new ArrayList<>(castList(seed)) : new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** The parsed seed data/&lt;name&gt;.json (from the data folder, else the class path's server-data/), or null. */
    Object seed(String name) {
        try {
            File f = dataDir == null ? null : new File(dataDir, name + ".json");
            InputStream in = f != null && f.isFile() ? new FileInputStream(f) : Store.class.getResourceAsStream("/server-data/" + name + ".json");
            if (in == null) {
                return null;
            }
            try (InputStream i = in) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = i.read(buf)) > 0; ) {
                    b.write(buf, 0, n);
                }
                return Json.parse(new String(b.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed " + name, e);
        }
    }

    synchronized long newId() {
        return nextId++;
    }

    public synchronized Map<String, Object> insert(String table, String idField, Map<String, Object> row) {
        // a key the app made itself (text such as a UUID) is kept; an empty or zero id gets a new one
        if (idField != null && (row.get(idField) == null
                || num(row.get(idField)) == 0 && String.valueOf(row.get(idField)).trim().matches("[-+0-9.]*"))) {
            row.put(idField, newId());
        }
        row.put("modifyDatetime", System.currentTimeMillis());
        table(table).add(row);
        return row;
    }

    synchronized Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> r : rows(table)) {
            if (same(r.get(field), value)) {
                return r;
            }
        }
        return null;
    }

    synchronized Map<String, Object> person(Object personIdNo) {
        return find("person", "personIdNo", personIdNo);
    }

    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    void consumeCode(String phone) {
        smsCodes.remove(phone);
    }

    boolean checkCode(String phone, Object code) {
        return phone != null && code != null && code.toString().equals(smsCodes.get(phone));
    }

    String newToken(long personIdNo) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, personIdNo);
        return t;
    }

    Long personOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    // ---------------------------------------------------------------- value helpers

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return text(a).equals(text(b));
    }

    /** Text of a value; whole numbers lose their ".0". */
    public static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    public static double num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> castList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    /** A deep copy of a JSON value, so answers never share rows with the store. */
    static Object copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : castList(o)) {
                l.add(copy(x));
            }
            return l;
        }
        return o;
    }
}

// Stand-in for the app maker's changed afinal library (not published): written from the app's calls.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps entity objects in SQLite, one table per class (@Table name, else the class name).
 * Columns are the non-static, non-transient fields of simple types. The key is the @Id field,
 * else the field "id" or "_id"; a class with none gets a hidden "_fid" key. An integral key
 * that is 0 or null is assigned by the database and written back.
 * The deep forms also store fields holding an entity or a List of entities: each child row
 * sits in its own class's table with a column "<ParentClass>_<field>" holding the parent key.
 */
public class FinalDb {

	private static final String HIDDEN_KEY = "_fid";
	// Nesting deeper than this is neither saved nor loaded
	private static final int MAX_DEPTH = 8;

	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

	private final DaoConfig mConfig;
	private final SQLiteOpenHelper mHelper;
	// Table -> columns known to exist
	private final Map<String, Set<String>> mColumns = new HashMap<String, Set<String>>();

	private FinalDb(DaoConfig config) {
		mConfig = config;
		mHelper = new SQLiteOpenHelper(config.getContext(), config.getDbName(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	// One instance per db name (a new one when the application context changed)
	public static synchronized FinalDb create(DaoConfig config) {
		FinalDb db = INSTANCES.get(config.getDbName());
		// A new instance is also made when the application context differs, whereas the published
		// afinal keeps the first instance made for a database name.
		if (db == null || appContext(db.mConfig.getContext()) != appContext(config.getContext())) {
			db = new FinalDb(config);
			INSTANCES.put(config.getDbName(), db);
		}
		return db;
	}

	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	// ---- writing ----

	// Inserts, or updates the row with the same key
	public synchronized void save(Object entity) {
		// An entity whose key is already stored has its row updated here, whereas the published
		// afinal save always runs an INSERT, so a repeated key raises an SQL error there.
		Entity e = prepare(entity.getClass());
		upsert(e, entity, null, null);
	}

	public synchronized void saveDeep(Object entity) {
		saveDeep(entity, null, null, 0);
	}

	public synchronized <T> void saveDeep(List<T> list, Class<T> clazz) {
		prepare(clazz);
		for (T item : list) {
			if (item != null) {
				saveDeep(item, null, null, 0);
			}
		}
	}

	// Updates the row with the entity's key; the nested entities stay as they are
	public synchronized void update(Object entity) {
		Entity e = prepare(entity.getClass());
		ContentValues values = values(e, entity);
		db().update(q(e.table), values, q(e.keyColumn) + " = ?", new String[] { keyOf(e, entity) });
	}

	public synchronized void update(List<?> list) {
		for (Object item : list) {
			update(item);
		}
	}

	// Deletes the entity's row and its nested rows
	public synchronized void delete(Object entity) {
		Entity e = prepare(entity.getClass());
		String key = keyOf(e, entity);
		deleteChildren(e, key);
		db().delete(q(e.table), q(e.keyColumn) + " = ?", new String[] { key });
	}

	// where is SQL from the caller; null deletes all rows
	public synchronized void deleteByWhere(Class<?> clazz, String where) {
		Entity e = prepare(clazz);
		if (!e.children.isEmpty()) {
			Cursor c = db().query(q(e.table), new String[] { q(e.keyColumn) }, where, null, null, null, null);
			try {
				while (c.moveToNext()) {
					deleteChildren(e, c.getString(0));
				}
			} finally {
				c.close();
			}
		}
		db().delete(q(e.table), where, null);
	}

	// Drops every table of the database
	public synchronized void dropDb() {
		SQLiteDatabase db = db();
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + q(table));
		}
		mColumns.clear();
	}

	// ---- reading ----

	public synchronized <T> T findById(Object id, Class<T> clazz) {
		Entity e = prepare(clazz);
		List<T> list = query(e, q(e.keyColumn) + " = ?", new String[] { String.valueOf(id) }, null, null, false, -1);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> T findDeepById(Class<T> clazz, Object id) {
		Entity e = prepare(clazz);
		List<T> list = query(e, q(e.keyColumn) + " = ?", new String[] { String.valueOf(id) }, null, null, false, 0);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> ArrayList<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public synchronized <T> ArrayList<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	// where and orderBy are SQL from the caller, either may be null
	public synchronized <T> ArrayList<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return query(prepare(clazz), where, null, orderBy, null, false, -1);
	}

	public synchronized <T> ArrayList<T> findDeep(Class<T> clazz) {
		return findDeep(clazz, null, null, null, null, false);
	}

	public synchronized <T> ArrayList<T> findDeep(Class<T> clazz, String orderBy) {
		return findDeep(clazz, orderBy, null, null, null, false);
	}

	public synchronized <T> ArrayList<T> findDeep(Class<T> clazz, String orderBy, String limit) {
		return findDeep(clazz, orderBy, limit, null, null, false);
	}

	// Rows with their nested entities; where may hold ? bound to args
	public synchronized <T> ArrayList<T> findDeep(Class<T> clazz, String orderBy, String limit, String where,
			String[] args, boolean distinct) {
		return query(prepare(clazz), where, args, orderBy, limit, distinct, 0);
	}

	// ---- inside ----

	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String linkColumn(Entity parent, Field field) {
		return parent.type.getSimpleName() + "_" + field.getName();
	}

	// Saves the entity and replaces its nested rows
	private void saveDeep(Object entity, String linkColumn, String linkValue, int depth) {
		Entity e = prepare(entity.getClass());
		String key = upsert(e, entity, linkColumn, linkValue);
		if (depth >= MAX_DEPTH || e.children.isEmpty()) {
			return;
		}
		deleteChildren(e, key);
		for (Field f : e.children) {
			String link = linkColumn(e, f);
			Object value = get(f, entity);
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					if (item != null) {
						saveDeep(item, link, key, depth + 1);
					}
				}
			} else if (value != null) {
				saveDeep(value, link, key, depth + 1);
			}
		}
	}

	// Updates by key or inserts; returns the key as text
	private String upsert(Entity e, Object entity, String linkColumn, String linkValue) {
		SQLiteDatabase db = db();
		ContentValues values = values(e, entity);
		if (linkColumn != null) {
			values.put(q(linkColumn), linkValue);
		}
		Object key = e.key == null ? null : get(e.key, entity);
		boolean unset = key == null || (e.autoKey && ((Number) key).longValue() == 0);
		if (!unset) {
			String keyText = String.valueOf(key);
			putValue(values, q(e.keyColumn), key);
			if (db.update(q(e.table), values, q(e.keyColumn) + " = ?", new String[] { keyText }) > 0) {
				return keyText;
			}
			db.insertOrThrow(q(e.table), null, values);
			return keyText;
		}
		long rowId = db.insertOrThrow(q(e.table), q(e.keyColumn), values);
		if (e.key != null && e.autoKey) {
			setKey(e.key, entity, rowId);
		}
		return String.valueOf(rowId);
	}

	// Deletes the rows nested under the given parent key, deepest first
	private void deleteChildren(Entity e, String key) {
		SQLiteDatabase db = db();
		for (Field f : e.children) {
			Entity child = prepare(childType(f));
			String link = linkColumn(e, f);
			if (!child.children.isEmpty() && child != e) {
				Cursor c = db.query(q(child.table), new String[] { q(child.keyColumn) }, q(link) + " = ?",
						new String[] { key }, null, null, null);
				try {
					while (c.moveToNext()) {
						deleteChildren(child, c.getString(0));
					}
				} finally {
					c.close();
				}
			}
			db.delete(q(child.table), q(link) + " = ?", new String[] { key });
		}
	}

	/**
	 * Reads the rows into new objects; depth -1 reads no nested entities.
	 */
	private <T> ArrayList<T> query(Entity e, String where, String[] args, String orderBy, String limit,
			boolean distinct, int depth) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db().query(distinct, q(e.table), null, where, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				@SuppressWarnings("unchecked")
				T item = (T) read(e, c);
				list.add(item);
				if (depth >= 0 && depth < MAX_DEPTH && !e.children.isEmpty()) {
					loadChildren(e, item, c.getString(c.getColumnIndexOrThrow(e.keyColumn)), depth);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	private void loadChildren(Entity e, Object entity, String key, int depth) {
		for (Field f : e.children) {
			Entity child = prepare(childType(f));
			List<Object> items = query(child, q(linkColumn(e, f)) + " = ?", new String[] { key },
					q(child.keyColumn) + " asc", null, false, depth + 1);
			if (List.class.isAssignableFrom(f.getType())) {
				set(f, entity, items);
			} else {
				set(f, entity, items.isEmpty() ? null : items.get(0));
			}
		}
	}

	private Object read(Entity e, Cursor c) {
		Object entity;
		try {
			java.lang.reflect.Constructor<?> constructor = e.type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("FinalDb: no usable no-argument constructor in " + e.type.getName(), ex);
		}
		if (e.key != null) {
			readField(c, e.key, e.keyColumn, entity);
		}
		for (Field f : e.columns) {
			readField(c, f, f.getName(), entity);
		}
		return entity;
	}

	private static void readField(Cursor c, Field f, String column, Object entity) {
		int i = c.getColumnIndex(column);
		if (i < 0) {
			return;
		}
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				set(f, entity, null);
			}
			return;
		}
		Object value;
		if (t == String.class) {
			value = c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			value = c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			value = c.getLong(i);
		} else if (t == short.class || t == Short.class) {
			value = c.getShort(i);
		} else if (t == boolean.class || t == Boolean.class) {
			value = c.getInt(i) != 0;
		} else if (t == double.class || t == Double.class) {
			value = c.getDouble(i);
		} else {
			value = c.getFloat(i);
		}
		set(f, entity, value);
	}

	private static ContentValues values(Entity e, Object entity) {
		ContentValues values = new ContentValues();
		for (Field f : e.columns) {
			putValue(values, q(f.getName()), get(f, entity));
		}
		return values;
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, value.toString());
		}
	}

	private static void setKey(Field f, Object entity, long id) {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			set(f, entity, (int) id);
		} else if (t == short.class || t == Short.class) {
			set(f, entity, (short) id);
		} else {
			set(f, entity, id);
		}
	}

	private static String keyOf(Entity e, Object entity) {
		if (e.key == null) {
			throw new IllegalArgumentException("FinalDb: " + e.type.getName() + " has no id field");
		}
		return String.valueOf(get(e.key, entity));
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	// ---- tables ----

	// The class's description, with its table (and those of its nested entities) in place
	private Entity prepare(Class<?> clazz) {
		Entity e = entity(clazz);
		if (mColumns.containsKey(e.table)) {
			return e;
		}
		SQLiteDatabase db = db();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(e.table)).append(" (")
				.append(q(e.keyColumn));
		if (e.autoKey) {
			sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		} else {
			sql.append(' ').append(sqlType(e.key.getType())).append(" PRIMARY KEY");
		}
		for (Field f : e.columns) {
			sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		Set<String> known = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + q(e.table) + ")", null);
		try {
			int name = c.getColumnIndexOrThrow("name");
			while (c.moveToNext()) {
				known.add(c.getString(name));
			}
		} finally {
			c.close();
		}
		mColumns.put(e.table, known);
		// Columns missing from an existing table are added with ALTER TABLE here, whereas the
		// published afinal only creates a table that is absent and never changes one that exists.
		for (Field f : e.columns) {
			addColumn(e.table, f.getName(), sqlType(f.getType()));
		}
		for (Field f : e.children) {
			Entity child = prepare(childType(f));
			addColumn(child.table, linkColumn(e, f), "TEXT");
		}
		return e;
	}

	// Adds a column the table doesn't have yet
	private void addColumn(String table, String column, String type) {
		Set<String> known = mColumns.get(table);
		if (!known.contains(column)) {
			db().execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(column) + " " + type);
			known.add(column);
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static boolean isSimple(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
				|| t == double.class || t == Double.class || t == float.class || t == Float.class;
	}

	private static boolean isIntegral(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class;
	}

	// A class of the app that can be stored as its own row
	private static boolean isEntity(Type type) {
		if (!(type instanceof Class)) {
			return false;
		}
		Class<?> t = (Class<?>) type;
		String name = t.getName();
		return !t.isPrimitive() && !t.isArray() && !t.isEnum() && !t.isInterface()
				&& !Modifier.isAbstract(t.getModifiers()) && !isSimple(t) && !name.startsWith("java.")
				&& !name.startsWith("javax.") && !name.startsWith("android.") && !name.startsWith("org.json.");
	}

	// The entity class a nested field holds (the element class for a List)
	private static Class<?> childType(Field f) {
		if (List.class.isAssignableFrom(f.getType())) {
			return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
		}
		return f.getType();
	}

	private static Entity entity(Class<?> clazz) {
		synchronized (ENTITIES) {
			Entity e = ENTITIES.get(clazz);
			if (e == null) {
				e = new Entity(clazz);
				ENTITIES.put(clazz, e);
			}
			return e;
		}
	}

	/**
	 * What FinalDb stores of one class: its table, key, simple columns and nested fields.
	 */
	private static class Entity {
		final Class<?> type;
		final String table;
		final Field key;
		final String keyColumn;
		final boolean autoKey;
		final List<Field> columns = new ArrayList<Field>();
		final List<Field> children = new ArrayList<Field>();

		Entity(Class<?> clazz) {
			type = clazz;
			Table t = clazz.getAnnotation(Table.class);
			table = t != null && t.name().length() > 0 ? t.name() : clazz.getName().replace('.', '_').replace('$', '_');
			List<Field> fields = new ArrayList<Field>();
			Set<String> names = new HashSet<String>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !names.add(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					fields.add(f);
				}
			}
			Field idField = null;
			for (Field f : fields) {
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
					break;
				}
			}
			for (int i = 0; idField == null && i < fields.size(); i++) {
				if (fields.get(i).getName().equals("id")) {
					idField = fields.get(i);
				}
			}
			for (int i = 0; idField == null && i < fields.size(); i++) {
				if (fields.get(i).getName().equals("_id")) {
					idField = fields.get(i);
				}
			}
			if (idField != null && !isSimple(idField.getType())) {
				idField = null;
			}
			key = idField;
			// A class with no usable id field gets the hidden key column here, whereas the
			// published afinal rejects such a class with a DbException.
			if (key == null) {
				keyColumn = HIDDEN_KEY;
				autoKey = true;
			} else {
				Id id = key.getAnnotation(Id.class);
				keyColumn = id != null && id.column().length() > 0 ? id.column() : key.getName();
				autoKey = isIntegral(key.getType());
			}
			for (Field f : fields) {
				if (f == key) {
					continue;
				}
				if (isSimple(f.getType())) {
					columns.add(f);
				} else if (List.class.isAssignableFrom(f.getType()) && f.getGenericType() instanceof ParameterizedType) {
					if (isEntity(((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0])) {
						children.add(f);
					}
				} else if (isEntity(f.getType())) {
					children.add(f);
				}
			}
		}
	}

	/**
	 * Which database: the context that opens it and its file name.
	 */
	public static class DaoConfig {
		private final Context mContext;
		private final String mDbName;

		public DaoConfig(Context context, String dbName) {
			mContext = context;
			mDbName = dbName;
		}

		public Context getContext() {
			return mContext;
		}

		public String getDbName() {
			return mDbName;
		}
	}
}

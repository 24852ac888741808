// Stand-in for the afinal library's FinalDb: a small reflection-based object store over
// android.database.sqlite, one table per entity class.
package net.tsz.afinal;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table name: the entity class's full name with '.' replaced by '_'. Columns: the class's own
 * declared fields that are not static, not transient and not public, of type String or int;
 * other fields are not stored. A field named "id" is the
 * INTEGER PRIMARY KEY AUTOINCREMENT column. The table is created if missing on first use of the
 * class.
 */
public class FinalDb {

	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the database file context.getDatabasePath(dbName); one instance per name. */
	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = INSTANCES.get(dbName);
		if (finalDb == null) {
			File file = context.getDatabasePath(dbName);
			file.getParentFile().mkdirs();
			finalDb = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null));
			INSTANCES.put(dbName, finalDb);
		}
		return finalDb;
	}

	/** Inserts the object (without its id) and writes the new row id into its "id" field. */
	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		long rowId = db.insert(tableName(clazz), null, toValues(entity));
		Field idField = idField(clazz);
		if (idField != null) {
			try {
				idField.setInt(entity, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Updates the row whose id equals the object's "id" field. */
	public synchronized void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		db.update(tableName(clazz), toValues(entity), "id=?", new String[] { idOf(entity) });
	}

	/** Deletes the row whose id equals the object's "id" field. */
	public synchronized void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		db.delete(tableName(clazz), "id=?", new String[] { idOf(entity) });
	}

	/**
	 * Runs "SELECT * FROM table WHERE " + where (passed through as given SQL) and returns new
	 * objects (no-arg constructor) filled from the columns. The result is an ArrayList.
	 */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		checkTable(clazz);
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(clazz) + " WHERE " + where, null);
		try {
			List<Field> fields = columns(clazz);
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T item = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						field.set(item, readColumn(cursor, index, field.getType()));
					}
				}
				result.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	private void checkTable(Class<?> clazz) {
		if (checkedTables.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : columns(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(field.getName()).append(' ');
			if ("id".equals(field.getName())) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(columnType(field.getType()));
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		checkedTables.add(clazz);
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isPublic(mod)
					|| columnType(field.getType()) == null) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == int.class) {
			return "INTEGER";
		}
		return null;
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			if ("id".equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	private static String idOf(Object entity) {
		try {
			return String.valueOf(idField(entity.getClass()).get(entity));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** All columns except "id". */
	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				String name = field.getName();
				if ("id".equals(name)) {
					continue;
				}
				if (field.getType() == String.class) {
					values.put(name, (String) field.get(entity));
				} else {
					values.put(name, field.getInt(entity));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.isNull(index) ? null : cursor.getString(index);
		}
		return cursor.getInt(index);
	}
}

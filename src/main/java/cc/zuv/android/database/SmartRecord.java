/*
 * Maps plain Java objects to SQLite tables by reflection and runs insert, update, delete, query
 * and count on them. Every public operation first calls check, which builds and caches a TableInfo
 * for the class (table name, mapped fields, key field, unique fields). The first time this
 * instance sees a table name, check also issues CREATE TABLE IF NOT EXISTS for it.
 * TableInfo.values turns an entity into ContentValues for writes. TableInfo.read builds a fresh
 * instance through its no-arg constructor and fills it from a cursor row. All statements go
 * through one SQLiteOpenHelper's writable database, and setter, where, order and limit strings are
 * placed into SQL exactly as the caller gives them.
 */
package cc.zuv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Transient;
import cc.zuv.android.database.annotation.Unique;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实体与 SQLite 表的映射.
 * 一个类一张表(@Table 指定表名), 列名即字段名(含父类字段), static 与 @Transient 字段不入库;
 * 主键为 @Id 字段, 否则为名为 id 的字段, int/long 主键自增且保存后回填; @Unique 列重复时替换原记录.
 * 表在首次使用时创建; 版本升级时回调 DbUpdateListener.
 * where/order/limit 为调用方给出的 SQL 片段, limit 形如 "start,count".
 */
public class SmartRecord {
	private static final Logger logger = LoggerFactory.getLogger(SmartRecord.class);

	/**
	 * 数据库版本升级回调
	 */
	public interface DbUpdateListener {
		/**
		 * Runs when the helper first opens a database whose stored version is lower than the one
		 * given to create, before this instance executes any statement.
		 */
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteOpenHelper helper;
	private final boolean debug;
	/**
	 * Names of the tables this instance has already sent CREATE TABLE for. check reads and adds to
	 * it outside the infos lock, so two threads may both send the CREATE; IF NOT EXISTS makes the
	 * second one a no-op.
	 */
	private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * One TableInfo per entity class; check guards it by synchronizing on the map itself.
	 */
	private final Map<Class<?>, TableInfo> infos = new HashMap<Class<?>, TableInfo>();

	/**
	 * @param dbdir   数据库目录, null 为应用默认的 databases 目录
	 * @param dbname  数据库文件名
	 * @param debug   输出 SQL 日志
	 * @param version 数据库版本
	 */
	public static SmartRecord create(Context context, String dbdir, String dbname, boolean debug, int version,
			DbUpdateListener listener) {
		// A bare name makes SQLiteOpenHelper use the app's databases directory; otherwise the path
		// is absolute, e.g. "/sdcard/app" and "data.db" give "/sdcard/app/data.db".
		String name = dbdir == null ? dbname : new File(dbdir, dbname).getAbsolutePath();
		return new SmartRecord(context, name, debug, version, listener);
	}

	private SmartRecord(Context context, String name, boolean debug, int version, final DbUpdateListener listener) {
		this.debug = debug;
		this.helper = new SQLiteOpenHelper(context, name, null, version) {
			// Left empty because check creates tables lazily on first use, not when the database
			// file is created.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Without a listener an upgrade only raises the stored version; existing tables
				// keep their columns.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
	}

	// ---------------------------------------- 保存/更新/删除 ----------------------------------------

	/**
	 * 插入一条记录; 自增主键回填到实体
	 */
	public void save(Object entity) {
		TableInfo info = check(entity.getClass());
		// When autoId is true (an int/long key that is 0 or null), the key column is left out so
		// that AUTOINCREMENT assigns it. Any other key value is inserted as given.
		ContentValues values = info.values(entity, !info.autoId(entity));
		debug("INSERT INTO " + info.table + " " + values);
		// SQLiteDatabase.insert reports failure by returning -1 instead of throwing.
		long rowid = db().insert(info.table, null, values);
		// autoId is still true here because the insert did not touch the field, so the rowid is
		// written back; e.g. an entity with id 0 stored as row 7 ends with id 7.
		if (rowid != -1 && info.autoId(entity)) {
			info.setId(entity, rowid);
		}
	}

	/**
	 * 按主键更新实体的全部列
	 */
	public void update(Object entity) {
		TableInfo info = check(entity.getClass());
		// Passing false leaves the key column out of SET; the key is used only to find the row.
		ContentValues values = info.values(entity, false);
		debug("UPDATE " + info.table + " SET " + values + " WHERE " + info.id.getName() + "=" + info.getId(entity));
		// The key is bound as its String.valueOf text, and the INTEGER affinity of the key column
		// lets "5" match a stored 5.
		db().update(info.table, values, quote(info.id.getName()) + "=?", new String[] { String.valueOf(info.getId(entity)) });
	}

	/**
	 * UPDATE table SET setter WHERE where
	 */
	public void update(Class<?> clazz, String setter, String where) {
		TableInfo info = check(clazz);
		// setter and where are inserted verbatim; an empty or blank where updates every row.
		String sql = "UPDATE " + quote(info.table) + " SET " + setter + (isEmpty(where) ? "" : " WHERE " + where);
		debug(sql);
		db().execSQL(sql);
	}

	/**
	 * 按主键删除
	 */
	public void delete(Object entity) {
		TableInfo info = check(entity.getClass());
		debug("DELETE FROM " + info.table + " WHERE " + info.id.getName() + "=" + info.getId(entity));
		db().delete(info.table, quote(info.id.getName()) + "=?", new String[] { String.valueOf(info.getId(entity)) });
	}

	public void deleteAll(Class<?> clazz) {
		TableInfo info = check(clazz);
		debug("DELETE FROM " + info.table);
		db().delete(info.table, null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		TableInfo info = check(clazz);
		debug("DELETE FROM " + info.table + " WHERE " + where);
		// A blank where becomes null, which deletes every row, the same as deleteAll.
		db().delete(info.table, isEmpty(where) ? null : where, null);
	}

	// ---------------------------------------- 查询 ----------------------------------------

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String order) {
		return findAllByWhere(clazz, null, order, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String order) {
		return findAllByWhere(clazz, where, order, null);
	}

	/**
	 * @param limit "start,count" 或 "count"
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String order, String limit) {
		TableInfo info = check(clazz);
		debug("SELECT * FROM " + info.table + (isEmpty(where) ? "" : " WHERE " + where)
				+ (isEmpty(order) ? "" : " ORDER BY " + order) + (isEmpty(limit) ? "" : " LIMIT " + limit));
		List<T> list = new ArrayList<T>();
		// A null column list selects every column, and limit goes into SQLite's LIMIT, e.g.
		// "20,10" skips 20 rows and returns at most 10.
		Cursor cursor = db().query(info.table, null, isEmpty(where) ? null : where, null, null, null,
				isEmpty(order) ? null : order, isEmpty(limit) ? null : limit);
		try {
			while (cursor.moveToNext()) {
				list.add(info.<T> read(cursor));
			}
		} finally {
			// Closed in finally so the cursor is released even if read throws partway through the
			// rows.
			cursor.close();
		}
		return list;
	}

	public int countByWhere(Class<?> clazz, String where) {
		TableInfo info = check(clazz);
		String sql = "SELECT COUNT(*) FROM " + quote(info.table) + (isEmpty(where) ? "" : " WHERE " + where);
		debug(sql);
		Cursor cursor = db().rawQuery(sql, null);
		try {
			// COUNT(*) yields exactly one row; the 0 branch only covers a cursor that cannot move
			// to it.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	// ---------------------------------------- 内部 ----------------------------------------

	private SQLiteDatabase db() {
		// The helper opens the database on the first call and returns the same instance
		// afterwards; that first call is where onUpgrade runs.
		return helper.getWritableDatabase();
	}

	private void debug(String sql) {
		if (debug) {
			logger.debug(sql);
		}
	}

	private static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " drops the WHERE, ORDER BY or LIMIT
		// clause.
		return str == null || str.trim().length() == 0;
	}

	private static String quote(String name) {
		// Double quotes make SQLite read the text as an identifier, so a field named order becomes
		// the column "order".
		return "\"" + name + "\"";
	}

	/**
	 * 取表信息, 表不存在时创建
	 */
	private TableInfo check(Class<?> clazz) {
		TableInfo info;
		// The lock covers only the lookup and insert into infos; table creation below runs outside
		// it.
		synchronized (infos) {
			info = infos.get(clazz);
			if (info == null) {
				info = new TableInfo(clazz);
				infos.put(clazz, info);
			}
		}
		// CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so fields added to the
		// class later get no column.
		if (!tables.contains(info.table)) {
			String sql = info.createSql();
			debug(sql);
			db().execSQL(sql);
			tables.add(info.table);
		}
		return info;
	}

	/**
	 * 类与表的映射
	 */
	private static class TableInfo {
		final Class<?> clazz;
		final String table;
		Field id;
		/**
		 * Every mapped field, key included, in scan order: subclass fields come before superclass
		 * fields.
		 */
		final List<Field> columns = new ArrayList<Field>();
		final Set<Field> uniques = new HashSet<Field>();

		TableInfo(Class<?> clazz) {
			this.clazz = clazz;
			Table anno = clazz.getAnnotation(Table.class);
			// Without @Table the name is the class's binary name with dots replaced, e.g.
			// com.app.User becomes com_app_User.
			this.table = anno != null ? anno.name() : clazz.getName().replace('.', '_');

			Field named = null;
			// Walks up from the class to just below Object, so an @Id declared in the subclass
			// wins over one in a superclass.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					// Static, synthetic and @Transient fields are skipped, and so are fields whose
					// type has no SQL mapping (type returns null, e.g. a List or Date). Skipped
					// fields are never created, written or read.
					if (Modifier.isStatic(mod) || field.isSynthetic() || field.isAnnotationPresent(Transient.class)
							|| type(field.getType()) == null) {
						continue;
					}
					// Makes private fields usable by values, read, getId and setId.
					field.setAccessible(true);
					// Only the first @Id is kept; any later @Id field becomes an ordinary column.
					if (field.isAnnotationPresent(Id.class)) {
						if (id == null) {
							id = field;
						}
					} else if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
						if (named == null) {
							named = field;
						}
					}
					if (field.isAnnotationPresent(Unique.class)) {
						uniques.add(field);
					}
					columns.add(field);
				}
			}
			if (id == null) {
				id = named;
			}
			if (id == null) {
				// Since infos.put is never reached, every operation on such a class throws again,
				// before any statement runs.
				throw new IllegalArgumentException(clazz.getName() + " has no @Id or id field");
			}
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
			// Only int, Integer, long and Long keys get INTEGER PRIMARY KEY AUTOINCREMENT; every
			// other key type, such as String, short or double, gets TEXT PRIMARY KEY.
			boolean integer = isInteger(id.getType());
			sb.append(quote(id.getName())).append(integer ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
			for (Field field : columns) {
				// The key column was already written first, so it is skipped here.
				if (field == id) {
					continue;
				}
				// For example, long id, a @Unique String name and boolean vip give ("id" INTEGER
				// PRIMARY KEY AUTOINCREMENT, "name" TEXT UNIQUE ON CONFLICT REPLACE, "vip"
				// INTEGER).
				sb.append(", ").append(quote(field.getName())).append(' ').append(type(field.getType()));
				if (uniques.contains(field)) {
					// On a duplicate value SQLite deletes the old row and inserts the new one, so
					// save gets back the new row's id.
					sb.append(" UNIQUE ON CONFLICT REPLACE");
				}
			}
			return sb.append(")").toString();
		}

		static boolean isInteger(Class<?> type) {
			return type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}

		/**
		 * Gives the SQL type for a Java field type; null means the field is not stored, which is
		 * the case for char, Character and every other type.
		 */
		static String type(Class<?> type) {
			if (type == String.class) {
				return "TEXT";
			}
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class
					|| type == boolean.class || type == Boolean.class || type == short.class || type == Short.class
					|| type == byte.class || type == Byte.class) {
				return "INTEGER";
			}
			if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
				return "REAL";
			}
			if (type == byte[].class) {
				return "BLOB";
			}
			return null;
		}

		/**
		 * 主键为 int/long 且值为 0 时由数据库生成
		 */
		boolean autoId(Object entity) {
			if (!isInteger(id.getType())) {
				return false;
			}
			Object value = getId(entity);
			// null is possible only for Integer/Long keys. Since 0 always means "generate", a key
			// of 0 can never be stored explicitly.
			return value == null || ((Number) value).longValue() == 0;
		}

		Object getId(Object entity) {
			try {
				return id.get(entity);
			} catch (IllegalAccessException e) {
				// Wraps the checked exception so callers need no throws clause; setAccessible was
				// already called on the field.
				throw new IllegalStateException(e);
			}
		}

		void setId(Object entity, long rowid) {
			try {
				Class<?> type = id.getType();
				if (type == int.class || type == Integer.class) {
					// The rowid is narrowed with (int), so a rowid above 2147483647 wraps to a
					// negative key.
					id.set(entity, (int) rowid);
				} else {
					// Covers long and Long; the long is boxed and then unboxed again for a
					// primitive field.
					id.set(entity, rowid);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		ContentValues values(Object entity, boolean withId) {
			ContentValues values = new ContentValues();
			try {
				for (Field field : columns) {
					// withId false leaves out the key column, as save does for generated keys and
					// update always does.
					if (field == id && !withId) {
						continue;
					}
					String name = field.getName();
					Object value = field.get(entity);
					if (value == null) {
						// Written as SQL NULL; this happens only for non-primitive fields.
						values.putNull(name);
					} else if (value instanceof String) {
						values.put(name, (String) value);
					} else if (value instanceof Boolean) {
						// Booleans are stored as 1 or 0, matching read's getInt(index) != 0.
						values.put(name, ((Boolean) value) ? 1 : 0);
					} else if (value instanceof Float || value instanceof Double) {
						// Checked before the general Number branch so fractions are not cut off; a
						// Float is widened, e.g. 0.1f is stored as 0.10000000149011612.
						values.put(name, ((Number) value).doubleValue());
					} else if (value instanceof Number) {
						// Integer, Long, Short and Byte are all stored as long.
						values.put(name, ((Number) value).longValue());
					} else if (value instanceof byte[]) {
						values.put(name, (byte[]) value);
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return values;
		}

		@SuppressWarnings("unchecked")
		<T> T read(Cursor cursor) {
			try {
				// Needs a no-arg constructor of any visibility; without one the failure surfaces
				// as the IllegalStateException below.
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					// -1 means the result has no such column, e.g. a field added after the table
					// was created; the field keeps its constructor value.
					if (index < 0) {
						continue;
					}
					Class<?> type = field.getType();
					if (cursor.isNull(index)) {
						// A NULL cannot be assigned to a primitive, so the field keeps its
						// constructor value, e.g. 0 or false.
						if (!type.isPrimitive()) {
							field.set(entity, null);
						}
					} else if (type == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else if (type == short.class || type == Short.class) {
						field.set(entity, cursor.getShort(index));
					} else if (type == byte.class || type == Byte.class) {
						// Read as an int and narrowed, so a stored 300 becomes 44.
						field.set(entity, (byte) cursor.getInt(index));
					} else if (type == float.class || type == Float.class) {
						field.set(entity, cursor.getFloat(index));
					} else if (type == double.class || type == Double.class) {
						field.set(entity, cursor.getDouble(index));
					} else if (type == byte[].class) {
						field.set(entity, cursor.getBlob(index));
					}
				}
				return (T) entity;
			} catch (Exception e) {
				// Any reflection or cursor failure is rethrown unchecked, with the class name in
				// the message.
				throw new IllegalStateException("read " + clazz.getName(), e);
			}
		}
	}
}

/*
 * Wraps one SharedPreferences file with typed getters and setters. Each setter commits at once
 * unless trans_begin has opened a shared editor. In that case writes collect in the editor until
 * trans_commit commits them together. The pending editor in _editor is the only state.
 */
package cc.zuv.android.fileio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装: trans_begin/trans_commit 之间的修改一次提交, 事务外的修改立即提交
 */
public class SharePref {

	private final SharedPreferences _pref;
	/**
	 * Non-null only between trans_begin and trans_commit.
	 */
	private SharedPreferences.Editor _editor;

	public SharePref(Context context, String name) {
		this(context, name, Context.MODE_PRIVATE);
	}

	public SharePref(Context context, String name, int mode) {
		_pref = context.getSharedPreferences(name, mode);
	}

	public void trans_begin() {
		// A second trans_begin keeps the open editor, so nested begins share one batch, and the
		// first trans_commit ends it.
		if (_editor == null) {
			_editor = _pref.edit();
		}
	}

	public void trans_commit() {
		if (_editor != null) {
			// commit writes synchronously before returning; its boolean result is not used.
			_editor.commit();
			_editor = null;
		}
	}

	public boolean contain(String key) {
		return _pref.contains(key);
	}

	public String getString(String key, String defvalue) {
		return _pref.getString(key, defvalue);
	}

	public int getInt(String key, int defvalue) {
		return _pref.getInt(key, defvalue);
	}

	public long getLong(String key, long defvalue) {
		return _pref.getLong(key, defvalue);
	}

	public boolean getBoolean(String key, boolean defvalue) {
		return _pref.getBoolean(key, defvalue);
	}

	public float getFloat(String key, float defvalue) {
		return _pref.getFloat(key, defvalue);
	}

	public void setString(String key, String value) {
		done(editor().putString(key, value));
	}

	public void setInt(String key, int value) {
		done(editor().putInt(key, value));
	}

	public void setLong(String key, long value) {
		done(editor().putLong(key, value));
	}

	public void setBoolean(String key, boolean value) {
		done(editor().putBoolean(key, value));
	}

	public void setFloat(String key, float value) {
		done(editor().putFloat(key, value));
	}

	private SharedPreferences.Editor editor() {
		// Outside a transaction each setter gets a fresh editor of its own.
		return _editor != null ? _editor : _pref.edit();
	}

	private void done(SharedPreferences.Editor editor) {
		// An identity check: a fresh editor differs from _editor and is committed now, while the
		// transaction editor is left for trans_commit.
		if (editor != _editor) {
			editor.commit();
		}
	}
}

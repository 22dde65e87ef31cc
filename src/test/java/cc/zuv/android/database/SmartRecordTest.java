/*
 * Robolectric tests of the SmartRecord database and of CacheDbMan built on it, with a SmartRecord
 * opened on test.db before each test. They check lookup by hashed key and paging of a catalog by
 * descending sequence. They also check that a row with the same key or unique column is replaced,
 * and that save binds an id so later update and delete reach that row.
 */
package cc.zuv.android.database;

import android.app.Application;

import cc.zuv.android.smartcache.impl.CacheDbEntity;
import cc.zuv.android.smartcache.impl.CacheDbMan;
import cc.zuv.utility.CodecUtils;

import com.valvifen.android.common.persist.School;
import com.valvifen.android.resource.persist.CachedFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartRecordTest {

	private SmartRecord db;

	@Before
	public void open() {
		db = SmartRecord.create(RuntimeEnvironment.getApplication(), null, "test.db", true, 1, null);
	}

	/**
	 * Builds a cache entry whose key comes from catalog and identity, whose value is a small JSON
	 * holding the identity, and whose sequence orders it within its catalog.
	 */
	private static CacheDbEntity entry(String catalog, String identity, int sequence) {
		CacheDbEntity entity = new CacheDbEntity();
		entity.setKey(catalog, identity);
		entity.setValue("{\"id\":\"" + identity + "\"}");
		entity.setSequence(sequence);
		return entity;
	}

	/** CacheDbMan (first commit) queries by key and pages a catalog with "sequence desc" and "start,count". */
	@Test
	public void cacheManFindsByWhereOrderAndLimitAndDeletes() {
		CacheDbMan cacheman = new CacheDbMan();
		cacheman.configureCache(RuntimeEnvironment.getApplication(), db);
		for (int i = 0; i < 5; i++) {
			cacheman.put(entry("banner", "b" + i, i));
		}
		cacheman.put(entry("news", "n0", 0));

		// The key for catalog banner and identity b2 is the MD5 of "banner-b2", matching what
		// setKey gave the entry.
		String key = CodecUtils.md5("banner-b2");
		assertEquals("{\"id\":\"b2\"}", cacheman.get(key).getValue());
		assertTrue(cacheman.contain(key));

		// Sequences 0 to 4 in descending order are 4, 3, 2, 1, 0; start 1 with count 2 gives 3 and
		// then 2.
		List<CacheDbEntity> page = cacheman.getCatalog("banner", 1, 2);
		assertEquals(2, page.size());
		assertEquals(3, page.get(0).getSequence());
		assertEquals(2, page.get(1).getSequence());
		assertEquals(5, cacheman.getCatalog("banner").size());

		cacheman.remove(key);
		assertNull(cacheman.get(key));
		assertFalse(cacheman.contain(key));
		// Clearing the banner catalog leaves the single news entry in place.
		cacheman.clear("banner");
		assertEquals(0, cacheman.getCatalog("banner").size());
		assertEquals(1, cacheman.getCatalog("news").size());
	}

	/** Saving an object already cached (BaseApplication.CacheSave) replaces its row, so CacheLoad gives the new value. */
	@Test
	public void cacheManPutReplacesTheRowOfTheSameKey() {
		CacheDbMan cacheman = new CacheDbMan();
		cacheman.configureCache(RuntimeEnvironment.getApplication(), db);
		cacheman.put(entry("user", "42", 0));
		CacheDbEntity again = entry("user", "42", 0);
		again.setValue("{\"id\":\"42\",\"name\":\"new\"}");
		cacheman.put(again);

		assertEquals("{\"id\":\"42\",\"name\":\"new\"}", cacheman.get(CodecUtils.md5("user-42")).getValue());
		// One row remains in the catalog, so the second put replaced the first rather than adding
		// a row.
		assertEquals(1, cacheman.getCatalog("user").size());
	}

	/** MainerApplication saves a CachedFile, then updates it by id as the download runs. */
	@Test
	public void saveBindsIdSoUpdateAndDeleteHitTheRow() {
		CachedFile file = new CachedFile();
		file.setServeruri("v1.mp4");
		file.setCatid(9);
		db.save(file);
		CachedFile other = new CachedFile();
		other.setServeruri("v2.mp4");
		db.save(other);
		// Saving fills in a positive id on the object.
		assertTrue(file.getId() > 0);

		file.setReach(512);
		file.setState(CachedFile.STATE_RUNING);
		db.update(file);
		// An update by where clause: the v2.mp4 row gets state 3, which the assertion below
		// expects to equal STATE_FINISH.
		db.update(CachedFile.class, "state=3", "serveruri='v2.mp4'");

		// Ordered by id ascending, so row 0 is file and row 1 is other.
		List<CachedFile> rows = db.findAll(CachedFile.class, "id asc");
		assertEquals(512, rows.get(0).getReach());
		assertEquals(CachedFile.STATE_RUNING, rows.get(0).getState());
		assertEquals(9, rows.get(0).getCatid());
		assertEquals(CachedFile.STATE_FINISH, rows.get(1).getState());

		db.delete(file);
		// An empty where clause counts every row; after deleting one of two, one remains.
		assertEquals(1, db.countByWhere(CachedFile.class, ""));
		db.deleteAll(CachedFile.class);
		assertEquals(0, db.findAllByWhere(CachedFile.class, "").size());
	}

	/** School: "the database layer keeps at most one row for each schoolId" (common MainerApplication.updateSchool saves again). */
	@Test
	public void uniqueColumnReplacesTheRowOnSave() {
		School school = new School();
		school.setSchoolId(77);
		school.setSchoolName("old");
		db.save(school);
		School again = new School();
		again.setSchoolId(77);
		again.setSchoolName("new");
		db.save(again);

		// Two saves with schoolId 77 leave one row, holding the second name.
		List<School> rows = db.findAllByWhere(School.class, "schoolId=77");
		assertEquals(1, rows.size());
		assertEquals("new", rows.get(0).getSchoolName());
	}
}

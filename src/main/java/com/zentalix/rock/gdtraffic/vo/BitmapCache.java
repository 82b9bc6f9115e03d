/*
 * Serves bitmaps by integer id from one shared instance with two tiers: soft references in memory
 * and an AD_IMAGE table in saveimage.db. getBitmap tries the in-memory reference first, then the
 * table, and otherwise downloads the bytes from the url, decodes them, re-encodes them as PNG and
 * stores them in the table. Whatever it ends with is wrapped in a soft reference. References the
 * garbage collector has cleared are pruned from the map before each add. The first getInstance
 * relies on HomePage.context, and clearCache closes the database and drops the instance.
 */
package com.zentalix.rock.gdtraffic.vo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.sqllite.MySQLiteOpenHelper;
import com.zentalix.rock.gdtraffic.util.AdImageUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	private static BitmapCache cache;
	private Hashtable<Integer, MySoftRef> hashRefs;
	private ReferenceQueue<Bitmap> referenceQueue;
	private SQLiteDatabase mydb;
	private MySQLiteOpenHelper mySQLiteOpenHelper;

	/**
	 * The reference keeps its map key so that, once the collector clears it and puts it on the
	 * queue, cleanCache can remove the matching map entry.
	 */
	private class MySoftRef extends SoftReference<Bitmap> {
		private Integer key = 0;

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, int key) {
			super(bmp, q);
			this.key = key;
		}
	}

	private BitmapCache() {
		hashRefs = new Hashtable<Integer, MySoftRef>();
		referenceQueue = new ReferenceQueue<Bitmap>();
		mySQLiteOpenHelper = new MySQLiteOpenHelper(HomePage.context,
				"saveimage.db", null, 1);
		mydb = mySQLiteOpenHelper.getWritableDatabase();

	}

	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	private void addCacheBitmap(Bitmap bmp, Integer key) {
		cleanCache();
		MySoftRef ref = new MySoftRef(bmp, referenceQueue, key);
		hashRefs.put(key, ref);
	}

	public Bitmap getBitmap(int _id, String url, Context context) {

		Bitmap bmp = null;
		if (hashRefs.containsKey(_id)) {
			MySoftRef ref = hashRefs.get(_id);
			bmp = ref.get();
		}
		if (bmp == null) {
			try {
				// 数据库中是否存在该图片，有就取数据库中的byte值转换为Bitmap
				boolean flag = false;
				byte[] imagequery = null;
				Cursor cur = mydb.query("AD_IMAGE", new String[] { "_id",
						"image" }, null, null, null, null, null);
				try {
					// Every row is read and its id compared in Java; the first row whose id
					// matches is decoded, and the scan stops there.
					for (; cur.moveToNext();) {
						int value = cur.getInt(cur.getColumnIndex("_id"));
						if (_id == value) {
							flag = true;
							imagequery = cur.getBlob(cur.getColumnIndex("image"));
							bmp = BitmapFactory.decodeByteArray(imagequery, 0,
									imagequery.length);
							break;
						}
					}
				} finally {
					cur.close();
				}

				if (!flag) {
					// 先把图片转换成byte数组，通过BitmapFactory再次转换成bitmap
					byte[] data = AdImageUtil.getImage(url);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Width times height is only the stream's starting capacity; the stream grows
					// if the PNG needs more room.
					int bytes = bmp.getWidth() * bmp.getHeight();
					ByteArrayOutputStream baos = new ByteArrayOutputStream(
							bytes);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] imagedata = baos.toByteArray();

					ContentValues cv = new ContentValues();
					cv.put("_id", _id);
					cv.put("image", imagedata);
					mydb.insert("AD_IMAGE", null, cv);
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			addCacheBitmap(bmp, _id);
		}
		return bmp;
	}

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		MySoftRef ref = null;
		// poll does not block, so this removes only the references that are already queued and
		// then returns.
		while ((ref = (MySoftRef) referenceQueue.poll()) != null) {
			hashRefs.remove(ref.key);
		}
	}

	public void clearCache() {
		mydb.close();
		cleanCache();
		hashRefs.clear();
		// The next getInstance opens the database again.
		cache = null;
		System.gc();
		System.runFinalization();
	}

}

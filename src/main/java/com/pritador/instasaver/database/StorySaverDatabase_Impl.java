package com.pritador.instasaver.database;

import app.data.PostDao;
import app.data.PostDaoImpl;
import app.data.UserDao;
import app.data.UserEntityDaoImpl;

import d.u.j_2;
import d.u.l_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the three tables PostEntity, DownloadEntity and UserEntity and hands out at most one DAO
 * of each kind per instance, created on first request.
 */
public final class StorySaverDatabase_Impl extends StorySaverDatabase {
  /**
   * Volatile so that the unlocked first check in userDao() sees a fully built DAO once another
   * thread has stored it.
   */
  public volatile PostDao postDao;

  public volatile UserDao friendDao;

  @Override
  public d.u.g_2 e() {
    // Both maps stay empty: no shadow tables or views are declared, and only the three table names
    // below are passed on.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new d.u.g_2(this, _shadowTablesMap, _viewTables, "PostEntity","DownloadEntity","UserEntity");
  }

  @Override
  public d.w.a.c a(d.u.a config) {
    final l_2 _openCallback = new l_2(config, new l_2.a(1) {
      @Override
      public void a(d.w.a.b _db) {
        // Each column list here must match the expected column map in g(); if one changes without
        // the other, that check fails. Every column except uid may hold null.
        _db.e("CREATE TABLE IF NOT EXISTS `PostEntity` (`user_id` TEXT, `username` TEXT, `full_name` TEXT, `profile_picture` TEXT, `item_id` TEXT, `thumbnail_url` TEXT, `thumbnail_path` TEXT, `thumbnail_fetch_id` INTEGER, `text` TEXT, `type` TEXT, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.e("CREATE TABLE IF NOT EXISTS `DownloadEntity` (`post_id` INTEGER, `source_url` TEXT, `sourcePath` TEXT, `type` TEXT, `fetch_request_id` INTEGER, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.e("CREATE TABLE IF NOT EXISTS `UserEntity` (`user_id` TEXT, `username` TEXT, `full_name` TEXT, `profile_picture` TEXT, `ds_user_id` TEXT, `sessionid` TEXT, `cookie` TEXT, `is_default` INTEGER, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.e("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must stay equal to the first string passed to l_2 below.
        _db.e("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5d043a8a32faad4a62d271f95a593cf')");
      }

      @Override
      public void b(d.w.a.b _db) {
        // The tables are dropped first, then each j_2.b in g is called with the same _db.
        _db.e("DROP TABLE IF EXISTS `PostEntity`");
        _db.e("DROP TABLE IF EXISTS `DownloadEntity`");
        _db.e("DROP TABLE IF EXISTS `UserEntity`");
        // When g is null, no callbacks run.
        if (StorySaverDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b) StorySaverDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(d.w.a.b _db) {
        if (StorySaverDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b) StorySaverDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(d.w.a.b _db) {
        // _db is stored in a_4 before a(_db) and the callbacks run, so they can already reach it.
        StorySaverDatabase_Impl.this.a_4 = _db;
        StorySaverDatabase_Impl.this.a(_db);
        if (StorySaverDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b) StorySaverDatabase_Impl.this.g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void f(d.w.a.b _db) {
        d.u.s.c.a(_db);
      }

      @Override
      public l_2.b g(d.w.a.b _db) {
        // The initial capacity of 11 equals the column count. The 6 and 9 used below do the same
        // for their tables.
        final HashMap<String, d.u.s.f_2.a> _columnsPostEntity = new HashMap<String, d.u.s.f_2.a>(11);
        _columnsPostEntity.put("user_id", new d.u.s.f_2.a("user_id", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("username", new d.u.s.f_2.a("username", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("full_name", new d.u.s.f_2.a("full_name", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("profile_picture", new d.u.s.f_2.a("profile_picture", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("item_id", new d.u.s.f_2.a("item_id", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_url", new d.u.s.f_2.a("thumbnail_url", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_path", new d.u.s.f_2.a("thumbnail_path", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_fetch_id", new d.u.s.f_2.a("thumbnail_fetch_id", "INTEGER", false, 0, null, 1));
        _columnsPostEntity.put("text", new d.u.s.f_2.a("text", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("type", new d.u.s.f_2.a("type", "TEXT", false, 0, null, 1));
        // uid is the only column marked true and the only one at key position 1, matching its
        // "PRIMARY KEY AUTOINCREMENT NOT NULL" declaration.
        _columnsPostEntity.put("uid", new d.u.s.f_2.a("uid", "INTEGER", true, 1, null, 1));
        final HashSet<d.u.s.f_2.b> _foreignKeysPostEntity = new HashSet<d.u.s.f_2.b>(0);
        final HashSet<d.u.s.f_2.d_2> _indicesPostEntity = new HashSet<d.u.s.f_2.d_2>(0);
        final d.u.s.f_2 _infoPostEntity = new d.u.s.f_2("PostEntity", _columnsPostEntity, _foreignKeysPostEntity, _indicesPostEntity);
        final d.u.s.f_2 _existingPostEntity = d.u.s.f_2.a(_db, "PostEntity");
        // The first table that differs ends the check, and the tables after it are not compared.
        // The message gives the expected shape, then the one found.
        if (! _infoPostEntity.equals(_existingPostEntity)) {
          return new l_2.b(false, "PostEntity(com.pritador.instasaver.database.PostEntity).\n"
                  + " Expected:\n" + _infoPostEntity + "\n"
                  + " Found:\n" + _existingPostEntity);
        }
        final HashMap<String, d.u.s.f_2.a> _columnsDownloadEntity = new HashMap<String, d.u.s.f_2.a>(6);
        _columnsDownloadEntity.put("post_id", new d.u.s.f_2.a("post_id", "INTEGER", false, 0, null, 1));
        _columnsDownloadEntity.put("source_url", new d.u.s.f_2.a("source_url", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("sourcePath", new d.u.s.f_2.a("sourcePath", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("type", new d.u.s.f_2.a("type", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("fetch_request_id", new d.u.s.f_2.a("fetch_request_id", "INTEGER", false, 0, null, 1));
        _columnsDownloadEntity.put("uid", new d.u.s.f_2.a("uid", "INTEGER", true, 1, null, 1));
        final HashSet<d.u.s.f_2.b> _foreignKeysDownloadEntity = new HashSet<d.u.s.f_2.b>(0);
        final HashSet<d.u.s.f_2.d_2> _indicesDownloadEntity = new HashSet<d.u.s.f_2.d_2>(0);
        final d.u.s.f_2 _infoDownloadEntity = new d.u.s.f_2("DownloadEntity", _columnsDownloadEntity, _foreignKeysDownloadEntity, _indicesDownloadEntity);
        final d.u.s.f_2 _existingDownloadEntity = d.u.s.f_2.a(_db, "DownloadEntity");
        if (! _infoDownloadEntity.equals(_existingDownloadEntity)) {
          return new l_2.b(false, "DownloadEntity(com.pritador.instasaver.database.DownloadEntity).\n"
                  + " Expected:\n" + _infoDownloadEntity + "\n"
                  + " Found:\n" + _existingDownloadEntity);
        }
        final HashMap<String, d.u.s.f_2.a> _columnsUserEntity = new HashMap<String, d.u.s.f_2.a>(9);
        _columnsUserEntity.put("user_id", new d.u.s.f_2.a("user_id", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("username", new d.u.s.f_2.a("username", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("full_name", new d.u.s.f_2.a("full_name", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("profile_picture", new d.u.s.f_2.a("profile_picture", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("ds_user_id", new d.u.s.f_2.a("ds_user_id", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("sessionid", new d.u.s.f_2.a("sessionid", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("cookie", new d.u.s.f_2.a("cookie", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("is_default", new d.u.s.f_2.a("is_default", "INTEGER", false, 0, null, 1));
        _columnsUserEntity.put("uid", new d.u.s.f_2.a("uid", "INTEGER", true, 1, null, 1));
        final HashSet<d.u.s.f_2.b> _foreignKeysUserEntity = new HashSet<d.u.s.f_2.b>(0);
        final HashSet<d.u.s.f_2.d_2> _indicesUserEntity = new HashSet<d.u.s.f_2.d_2>(0);
        final d.u.s.f_2 _infoUserEntity = new d.u.s.f_2("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
        final d.u.s.f_2 _existingUserEntity = d.u.s.f_2.a(_db, "UserEntity");
        if (! _infoUserEntity.equals(_existingUserEntity)) {
          return new l_2.b(false, "UserEntity(com.pritador.instasaver.database.UserEntity).\n"
                  + " Expected:\n" + _infoUserEntity + "\n"
                  + " Found:\n" + _existingUserEntity);
        }
        // Reached only when all three tables match.
        return new l_2.b(true, null);
      }

      @Override
      public void e(d.w.a.b _db) {
      }
    }, "c5d043a8a32faad4a62d271f95a593cf", "f8a91f14cad1d24326e4857d7cd1faf5");
    // The builder takes config.b, config.c and the open callback, and config.a then turns the
    // result into the helper.
    final d.w.a.c.b.a _sqliteConfigBuilder = d.w.a.c.b.a(config.b);
    _sqliteConfigBuilder.a(config.c);
    _sqliteConfigBuilder.a(_openCallback);
    final d.w.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.w.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public PostDao userDao() {
    // Double-checked locking: the fast path skips the lock, and the second check inside it ensures
    // only one PostDaoImpl is ever created.
    if (postDao != null) {
      return postDao;
    } else {
      synchronized(this) {
        if(postDao == null) {
          postDao = new PostDaoImpl(this);
        }
        return postDao;
      }
    }
  }

  @Override
  public UserDao friendDao() {
    // Same pattern as userDao(), so only one UserEntityDaoImpl is ever created.
    if (friendDao != null) {
      return friendDao;
    } else {
      synchronized(this) {
        if(friendDao == null) {
          friendDao = new UserEntityDaoImpl(this);
        }
        return friendDao;
      }
    }
  }
}

/*
 * Implements a Room database over three tables: PostEntity, DownloadEntity and UserEntity.
 * createOpenHelper hands SQLite a delegate that creates, drops and checks that schema at version
 * 1, and forwards each lifecycle event to the registered callbacks. createInvalidationTracker
 * tells Room which tables to watch for changes. Each DAO accessor builds its DAO on first use
 * under a lock on this, then reuses it. clearAllTables empties every table in one transaction,
 * then checkpoints and vacuums the file.
 */
package com.pritador.instasaver.database;

import app.data.PostDao;
import app.data.PostDaoImpl;
import app.data.UserDao;
import app.data.UserEntityDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends StorySaverDatabase and supplies the open helper, the invalidation tracker, table
 * clearing and the two DAO accessors.
 */
public final class StorySaverDatabase_Impl extends StorySaverDatabase {
  /**
   * Volatile so that the unlocked first check in postDao() sees a fully built DAO once another
   * thread has stored it.
   */
  public volatile PostDao postDao;

  /**
   * Set only by userDao() under the lock on this, and volatile for the same reason as postDao.
   */
  public volatile UserDao userDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views, so the tracker follows
    // only the tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers registered on any of these three table names are told when rows in that table
    // change; a table missing from this list would never raise such a notice.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PostEntity","DownloadEntity","UserEntity");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version; RoomOpenHelper uses it, together with the identity string
    // stored in room_master_table, to decide whether an existing file needs creating, migrating or
    // rejecting.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column list here must match the expected column map in onValidateSchema(); if one changes without
        // the other, that check fails. Every column except uid may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostEntity` (`user_id` TEXT, `username` TEXT, `full_name` TEXT, `profile_picture` TEXT, `item_id` TEXT, `thumbnail_url` TEXT, `thumbnail_path` TEXT, `thumbnail_fetch_id` INTEGER, `text` TEXT, `type` TEXT, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // DownloadEntity uses the column name sourcePath in camel case, unlike its other columns,
        // and validation expects exactly that spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadEntity` (`post_id` INTEGER, `source_url` TEXT, `sourcePath` TEXT, `type` TEXT, `fetch_request_id` INTEGER, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`user_id` TEXT, `username` TEXT, `full_name` TEXT, `profile_picture` TEXT, `ds_user_id` TEXT, `sessionid` TEXT, `cookie` TEXT, `is_default` INTEGER, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table holds a single row with id 42, whose identity_hash is compared with
        // the expected hash when the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must stay equal to the first string passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5d043a8a32faad4a62d271f95a593cf')");
      }

      // Drops only the three entity tables, not room_master_table, so createAllTables can rebuild
      // them and overwrite the stored hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The tables are dropped first, then each RoomDatabase.Callback in mCallbacks is called with the same _db.
        _db.execSQL("DROP TABLE IF EXISTS `PostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DownloadEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
        // When mCallbacks is null, no callbacks run.
        if (StorySaverDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) StorySaverDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are first created and only passes the event on to each callback in
      // mCallbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (StorySaverDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) StorySaverDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // _db is stored in mDatabase before internalInitInvalidationTracker(_db) and the callbacks run, so they can already reach it.
        StorySaverDatabase_Impl.this.mDatabase = _db;
        StorySaverDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (StorySaverDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StorySaverDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) StorySaverDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Removes Room's FTS content-sync triggers before any migration runs, so that table changes
      // made by a migration do not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables in a fixed order, PostEntity then DownloadEntity then UserEntity, and
      // returns at the first mismatch, so a fault in an earlier table hides any fault in a later
      // one.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPostEntity = new HashMap<String, TableInfo.Column>(11);
        // The Column arguments are name, declared type, not-null flag, primary-key position (0
        // means not part of the key), default value and how the column was defined; user_id here
        // is nullable TEXT outside the key.
        _columnsPostEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("full_name", new TableInfo.Column("full_name", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("profile_picture", new TableInfo.Column("profile_picture", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("thumbnail_fetch_id", new TableInfo.Column("thumbnail_fetch_id", "INTEGER", false, 0, null, 1));
        _columnsPostEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsPostEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        // uid is the only not-null column and sits at primary-key position 1, which matches the
        // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL declaration.
        _columnsPostEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        // Empty sets mean the table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostEntity = new TableInfo("PostEntity", _columnsPostEntity, _foreignKeysPostEntity, _indicesPostEntity);
        final TableInfo _existingPostEntity = TableInfo.read(_db, "PostEntity");
        // TableInfo.read builds the same kind of description from the live file, so any added,
        // removed or retyped column makes this comparison fail.
        if (! _infoPostEntity.equals(_existingPostEntity)) {
          // The message shows the expected and found descriptions side by side, and RoomOpenHelper
          // reports it when the check fails.
          return new RoomOpenHelper.ValidationResult(false, "PostEntity(com.pritador.instasaver.database.PostEntity).\n"
                  + " Expected:\n" + _infoPostEntity + "\n"
                  + " Found:\n" + _existingPostEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsDownloadEntity.put("post_id", new TableInfo.Column("post_id", "INTEGER", false, 0, null, 1));
        _columnsDownloadEntity.put("source_url", new TableInfo.Column("source_url", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("sourcePath", new TableInfo.Column("sourcePath", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsDownloadEntity.put("fetch_request_id", new TableInfo.Column("fetch_request_id", "INTEGER", false, 0, null, 1));
        _columnsDownloadEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadEntity = new TableInfo("DownloadEntity", _columnsDownloadEntity, _foreignKeysDownloadEntity, _indicesDownloadEntity);
        final TableInfo _existingDownloadEntity = TableInfo.read(_db, "DownloadEntity");
        if (! _infoDownloadEntity.equals(_existingDownloadEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DownloadEntity(com.pritador.instasaver.database.DownloadEntity).\n"
                  + " Expected:\n" + _infoDownloadEntity + "\n"
                  + " Found:\n" + _existingDownloadEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUserEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsUserEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("full_name", new TableInfo.Column("full_name", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("profile_picture", new TableInfo.Column("profile_picture", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("ds_user_id", new TableInfo.Column("ds_user_id", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("sessionid", new TableInfo.Column("sessionid", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("cookie", new TableInfo.Column("cookie", "TEXT", false, 0, null, 1));
        _columnsUserEntity.put("is_default", new TableInfo.Column("is_default", "INTEGER", false, 0, null, 1));
        _columnsUserEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserEntity = new TableInfo("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
        final TableInfo _existingUserEntity = TableInfo.read(_db, "UserEntity");
        if (! _infoUserEntity.equals(_existingUserEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "UserEntity(com.pritador.instasaver.database.UserEntity).\n"
                  + " Expected:\n" + _infoUserEntity + "\n"
                  + " Found:\n" + _existingUserEntity);
        }
        // Reached only when all three tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs doing after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c5d043a8a32faad4a62d271f95a593cf", "f8a91f14cad1d24326e4857d7cd1faf5");
    // The builder takes config.context, config.name and the open callback, and config.sqliteOpenHelperFactory then turns the
    // result into the helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory chosen in config decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database may open or create the file, which runs the delegate above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase, so the three DELETEs commit or roll back
      // together.
      super.beginTransaction();
      // No table has foreign keys, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `PostEntity`");
      _db.execSQL("DELETE FROM `DownloadEntity`");
      _db.execSQL("DELETE FROM `UserEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the cleared pages are flushed from the write-ahead log into
      // the main file; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller still holds an
      // outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PostDao postDao() {
    // Fast path without the lock once the DAO exists.
    if (postDao != null) {
      return postDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock, because another thread may have created the DAO between
        // the first check and entering this block.
        if(postDao == null) {
          // The DAO receives this database, so its queries run on this instance's open helper.
          postDao = new PostDaoImpl(this);
        }
        return postDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Same pattern as postDao(), so only one UserEntityDaoImpl is ever created.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock for the same reason as in postDao().
        if(userDao == null) {
          userDao = new UserEntityDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}

/*
 * Room data-access implementation for posts and their downloads, backed by one RoomDatabase. The
 * constructor prepares four statement adapters: an INSERT for PostEntity and for DownloadEntity,
 * and a DELETE-by-uid for each. Every write wraps its adapter call in a transaction, and reads map
 * cursor columns by name into entity constructors. getPostWithDownloads loads one post by uid and
 * registers its uid as a key. __fetchRelationshipDownloads then fills that key's list from
 * DownloadEntity rows whose post_id matches, and splits key sets larger than 999 into batches.
 */
package app.data;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write calls __db.assertNotSuspendingTransaction() and __db.beginTransaction() first, and __db.setTransactionSuccessful() only after the body returns.
 * __db.endTransaction() runs in finally, so an exception skips setTransactionSuccessful() but never endTransaction().
 */
public final class PostDaoImpl implements PostDao {
  /**
   * Shared by every adapter and query. Each transaction below begins and ends on it.
   */
  public final RoomDatabase __db;

  /**
   * Used only by insertPost, which inserts one PostEntity per call.
   */
  public final EntityInsertionAdapter<PostEntity> __insertionAdapterOfPostEntity;

  /**
   * Used only by insertDownloads, which runs it once for each entry in the list.
   */
  public final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  /**
   * Deletes by uid alone; every other field of the passed entity is ignored.
   */
  public final EntityDeletionOrUpdateAdapter<PostEntity> __deletionAdapterOfPostEntity;

  public final EntityDeletionOrUpdateAdapter<DownloadEntity> __deletionAdapterOfDownloadEntity;

  public PostDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPostEntity = new EntityInsertionAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict abort the statement and throw instead of
        // replacing the existing row.
        return "INSERT OR ABORT INTO `PostEntity` (`user_id`,`username`,`full_name`,`profile_picture`,`item_id`,`thumbnail_url`,`thumbnail_path`,`thumbnail_fetch_id`,`text`,`type`,`uid`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        // Bind indices 1 to 11 must follow the column order in the INSERT above. Each nullable
        // field takes the bindNull branch when it is null.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFullName());
        }
        if (value.getProfilePicture() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfilePicture());
        }
        if (value.getItemId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getItemId());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnailUrl());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailPath());
        }
        if (value.getThumbnailFetchId() == null) {
          stmt.bindNull(8);
        } else {
          // thumbnailFetchId is an Integer, widened to a 64-bit value by bindLong.
          stmt.bindLong(8, value.getThumbnailFetchId().intValue());
        }
        if (value.getText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getText());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        // uid is a primitive, so it has no null branch. nullif in the query turns 0 into NULL: uid
        // 0 is stored as NULL, and uid 7 is stored as 7.
        stmt.bindLong(11, value.getUid());
      }
    };
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // Same uid rule as the post insert: a zero uid is written as NULL through nullif.
        return "INSERT OR ABORT INTO `DownloadEntity` (`post_id`,`source_url`,`sourcePath`,`type`,`fetch_request_id`,`uid`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
        if (value.getPostId() == null) {
          stmt.bindNull(1);
        } else {
          // postId is a Long and binds through longValue(), while fetchRequestId below is an
          // Integer.
          stmt.bindLong(1, value.getPostId().longValue());
        }
        if (value.getSourceUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourceUrl());
        }
        if (value.getSourcePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourcePath());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getFetchRequestId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFetchRequestId().intValue());
        }
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__deletionAdapterOfPostEntity = new EntityDeletionOrUpdateAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PostEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        // Binds only the uid, so two entities with the same uid delete the same row.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__deletionAdapterOfDownloadEntity = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
  }

  @Override
  public long insertPost(final PostEntity post) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the id that executeInsert reports for the new row. A conflict
      // under OR ABORT throws here, before setTransactionSuccessful.
      long _result = __insertionAdapterOfPostEntity.insertAndReturnId(post);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePost(final PostEntity post) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, which is discarded here, so deleting a uid that
      // doesn't exist raises no error.
      __deletionAdapterOfPostEntity.handle(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDownloads(final List<DownloadEntity> downloadEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one call before setTransactionSuccessful(), so an exception partway through skips
      // setTransactionSuccessful() for every entry.
      __insertionAdapterOfDownloadEntity.insert(downloadEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDownloads(final List<DownloadEntity> downloads) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple deletes each entry by its uid in turn. An empty list runs no delete, but
      // the transaction is still committed.
      __deletionAdapterOfDownloadEntity.handleMultiple(downloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PostEntity> getAllPosts() {
    // Newest first by uid: uids 3, 1, 2 come back as 3, 2, 1.
    final String _sql = "SELECT * FROM postentity order by uid desc";
    // Takes no bind arguments. The pooled statement goes back to Room through release() in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike getPostWithDownloads, this read passes false and does not call __db.beginTransaction().
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails fast if the result lacks a column that the entity needs,
      // rather than reading a wrong index.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
      final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_picture");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
      final int _cursorIndexOfThumbnailFetchId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_fetch_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      // Pre-sized to the row count. An empty table yields an empty list, never null.
      final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PostEntity _item;
        final String _tmpUserId;
        // getString yields null for a NULL column, so the String fields need no isNull check.
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final String _tmpProfilePicture;
        _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final String _tmpThumbnailPath;
        _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        final Integer _tmpThumbnailFetchId;
        // Checked first so that a NULL fetch id stays null in the Integer instead of being read as
        // a number.
        if (_cursor.isNull(_cursorIndexOfThumbnailFetchId)) {
          _tmpThumbnailFetchId = null;
        } else {
          _tmpThumbnailFetchId = _cursor.getInt(_cursorIndexOfThumbnailFetchId);
        }
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new PostEntity(_tmpUserId,_tmpUsername,_tmpFullName,_tmpProfilePicture,_tmpItemId,_tmpThumbnailUrl,_tmpThumbnailPath,_tmpThumbnailFetchId,_tmpText,_tmpType,_tmpUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both steps run even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PostWithDownloadsEntity getPostWithDownloads(final int postId) {
    // Matches on uid, and only the first returned row becomes the result below.
    final String _sql = "SELECT * FROM postentity WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // postId is widened from int to long for the single bind argument at index 1.
    _statement.bindLong(_argIndex, postId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This query and the one in __fetchRelationshipDownloads both run after __db.beginTransaction() and before
      // __db.setTransactionSuccessful() and __db.endTransaction().
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
        final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
        final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
        final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_picture");
        final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
        final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
        final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
        final int _cursorIndexOfThumbnailFetchId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_fetch_id");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
        // Maps each post uid to the list that its downloads will be appended to. The key is a long
        // so it can be compared with post_id.
        final LongSparseArray<ArrayList<DownloadEntity>> _collectionDownloads = new LongSparseArray<ArrayList<DownloadEntity>>();
        // First pass: creates one empty list per row's uid, and reuses the existing list if a uid
        // repeats.
        while(_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfUid);
          ArrayList<DownloadEntity> _tmpDownloadsCollection = _collectionDownloads.get(_tmpKey);
          if (null == _tmpDownloadsCollection) {
            _tmpDownloadsCollection = new ArrayList<DownloadEntity>();
            _collectionDownloads.put(_tmpKey, _tmpDownloadsCollection);
          }
        }
        _cursor.moveToPosition(-1);
        // Fills the lists held in _collectionDownloads in place. It must run after the first pass
        // and before the lists are read below. For example, post uid 5 gets key 5, and every
        // DownloadEntity row with post_id 5 is appended to that list.
        __fetchRelationshipDownloads(_collectionDownloads);
        final PostWithDownloadsEntity _result;
        // When no row matches, the method returns null instead of a PostWithDownloadsEntity.
        if(_cursor.moveToFirst()) {
          final PostEntity _tmpPost;
          // The post is null only when every column, uid included, is NULL. Any non-null column is
          // enough to build a PostEntity.
          if (! (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUsername) && _cursor.isNull(_cursorIndexOfFullName) && _cursor.isNull(_cursorIndexOfProfilePicture) && _cursor.isNull(_cursorIndexOfItemId) && _cursor.isNull(_cursorIndexOfThumbnailUrl) && _cursor.isNull(_cursorIndexOfThumbnailPath) && _cursor.isNull(_cursorIndexOfThumbnailFetchId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfUid))) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpProfilePicture;
            _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
            final String _tmpItemId;
            _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
            final String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            final String _tmpThumbnailPath;
            _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            final Integer _tmpThumbnailFetchId;
            if (_cursor.isNull(_cursorIndexOfThumbnailFetchId)) {
              _tmpThumbnailFetchId = null;
            } else {
              _tmpThumbnailFetchId = _cursor.getInt(_cursorIndexOfThumbnailFetchId);
            }
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _tmpPost = new PostEntity(_tmpUserId,_tmpUsername,_tmpFullName,_tmpProfilePicture,_tmpItemId,_tmpThumbnailUrl,_tmpThumbnailPath,_tmpThumbnailFetchId,_tmpText,_tmpType,_tmpUid);
          } else {
            _tmpPost = null;
          }
          ArrayList<DownloadEntity> _tmpDownloadsCollection_1;
          final long _tmpKey_1;
          // Reads the key again from this row to find the list that the fetch filled.
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfUid);
          final ArrayList<DownloadEntity> _tmp = _collectionDownloads.get(_tmpKey_1);
          // Falls back to a new empty list when the key is absent, so the downloads passed on are
          // never null.
          if (_tmp != null) {
            _tmpDownloadsCollection_1 = _tmp;
          } else {
            _tmpDownloadsCollection_1 = new ArrayList<DownloadEntity>();
          }
          _result = new PostWithDownloadsEntity(_tmpPost,_tmpDownloadsCollection_1);
        } else {
          _result = null;
        }
        // Marked successful only after the result is built, so a throw above reaches
        // endTransaction without it.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Appends DownloadEntity rows to the list stored under their post_id in _map. It changes those
   * lists in place and returns nothing. Keys with no matching rows keep an empty list.
   */
  public final void __fetchRelationshipDownloads(
      final LongSparseArray<ArrayList<DownloadEntity>> _map) {
    // Nothing to look up, so no query is built or run.
    if (_map.isEmpty()) {
      return;
    }
    // Split into batches of at most 999 bind arguments
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<DownloadEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<DownloadEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = 999;
      while(_mapIndex < _map.size()) {
        // Values are the same list objects as in _map, so rows added while handling a batch land
        // in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Once a batch reaches 999 keys it is queried, and a fresh map is started.
        if (_tmpIndex == _limit) {
          __fetchRelationshipDownloads(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<DownloadEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the final partial batch. This is skipped when the size is an exact multiple of
      // 999.
      if(_tmpIndex > 0) {
        __fetchRelationshipDownloads(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `post_id`,`source_url`,`sourcePath`,`type`,`fetch_request_id`,`uid` FROM `DownloadEntity` WHERE `post_id` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, comma-separated: 3 keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in keyAt order, starting at bind index 1.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. Without a post_id column there is nothing
      // to group by, so the method returns and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "post_id");
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndex(_cursor, "post_id");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndex(_cursor, "source_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndex(_cursor, "sourcePath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfFetchRequestId = CursorUtil.getColumnIndex(_cursor, "fetch_request_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows are grouped by post_id, and the null check skips any key that is not in this
        // batch's map.
        final ArrayList<DownloadEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final DownloadEntity _item_1;
          final Long _tmpPostId;
          // Each column falls back to null, or to 0 for uid, when it is missing from the cursor,
          // so an entity is still built from a partial projection.
          if (_cursorIndexOfPostId == -1 || _cursor.isNull(_cursorIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
          }
          final String _tmpSourceUrl;
          if (_cursorIndexOfSourceUrl == -1) {
            _tmpSourceUrl = null;
          } else {
            _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
          }
          final String _tmpSourcePath;
          if (_cursorIndexOfSourcePath == -1) {
            _tmpSourcePath = null;
          } else {
            _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final Integer _tmpFetchRequestId;
          if (_cursorIndexOfFetchRequestId == -1 || _cursor.isNull(_cursorIndexOfFetchRequestId)) {
            _tmpFetchRequestId = null;
          } else {
            _tmpFetchRequestId = _cursor.getInt(_cursorIndexOfFetchRequestId);
          }
          final int _tmpUid;
          if (_cursorIndexOfUid == -1) {
            _tmpUid = 0;
          } else {
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
          }
          _item_1 = new DownloadEntity(_tmpPostId,_tmpSourceUrl,_tmpSourcePath,_tmpType,_tmpFetchRequestId,_tmpUid);
          // Appends to the caller's list, so several downloads for one post accumulate in cursor
          // order.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

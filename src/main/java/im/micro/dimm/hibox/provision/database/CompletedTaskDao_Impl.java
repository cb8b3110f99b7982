/*
 * Persists and reads completed-task records in the completed_task table through Room. The
 * constructor builds one insertion adapter whose SQL and binding order must agree. insert runs
 * that adapter inside a transaction. The two query methods each open a cursor, map the five
 * integer columns into CompletedTask objects through its constructor, and in a finally block close
 * the cursor and release the pooled statement, even when mapping throws.
 */
package im.micro.dimm.hibox.provision.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import im.micro.dimm.hibox.provision.models.CompletedTask;

import java.util.ArrayList;
import java.util.List;

public final class CompletedTaskDao_Impl implements CompletedTaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CompletedTask> __insertionAdapterOfCompletedTask;

  public CompletedTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompletedTask = new EntityInsertionAdapter<CompletedTask>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing one on a unique or
        // primary-key constraint makes SQLite delete the old row first, so a conflicting insert
        // overwrites instead of failing.
        return "INSERT OR REPLACE INTO `completed_task` (`id`,`rebootId`,`changeBuildPropId`,`firmwareId`,`upgradeProvisioningId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompletedTask value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRebootId());
        stmt.bindLong(3, value.getChangeBuildPropId());
        stmt.bindLong(4, value.getFirmwareId());
        stmt.bindLong(5, value.getUpgradeProvisioningId());
      }
    };
  }

  @Override
  public void insert(CompletedTask completedTask) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCompletedTask.insert(completedTask);
      // Marks success before endTransaction; if insert throws, this is skipped and endTransaction
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CompletedTask> getCompletedTask() {
    final String _sql = "SELECT * FROM completed_task";
    // Borrowed from Room's statement pool with zero bind arguments; it must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, outside the loop, so each row needs only plain reads; a
      // missing column throws here instead of yielding -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRebootId = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootId");
      final int _cursorIndexOfChangeBuildPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "changeBuildPropId");
      final int _cursorIndexOfFirmwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareId");
      final int _cursorIndexOfUpgradeProvisioningId = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeProvisioningId");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<CompletedTask> _result = new ArrayList<CompletedTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CompletedTask _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpRebootId;
        _tmpRebootId = _cursor.getInt(_cursorIndexOfRebootId);
        final int _tmpChangeBuildPropId;
        _tmpChangeBuildPropId = _cursor.getInt(_cursorIndexOfChangeBuildPropId);
        final int _tmpFirmwareId;
        _tmpFirmwareId = _cursor.getInt(_cursorIndexOfFirmwareId);
        final int _tmpUpgradeProvisioningId;
        _tmpUpgradeProvisioningId = _cursor.getInt(_cursorIndexOfUpgradeProvisioningId);
        // Argument order matches the CompletedTask constructor: id, rebootId, changeBuildPropId,
        // firmwareId, upgradeProvisioningId.
        _item = new CompletedTask(_tmpId,_tmpRebootId,_tmpChangeBuildPropId,_tmpFirmwareId,_tmpUpgradeProvisioningId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompletedTask getCompletedTaskFirst() {
    // Matches only the row whose id is 0, not the earliest row in the table.
    final String _sql = "SELECT * FROM completed_task WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRebootId = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootId");
      final int _cursorIndexOfChangeBuildPropId = CursorUtil.getColumnIndexOrThrow(_cursor, "changeBuildPropId");
      final int _cursorIndexOfFirmwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareId");
      final int _cursorIndexOfUpgradeProvisioningId = CursorUtil.getColumnIndexOrThrow(_cursor, "upgradeProvisioningId");
      final CompletedTask _result;
      // moveToFirst reads at most one row; with no row for id 0 the method returns null, so
      // callers must check.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpRebootId;
        _tmpRebootId = _cursor.getInt(_cursorIndexOfRebootId);
        final int _tmpChangeBuildPropId;
        _tmpChangeBuildPropId = _cursor.getInt(_cursorIndexOfChangeBuildPropId);
        final int _tmpFirmwareId;
        _tmpFirmwareId = _cursor.getInt(_cursorIndexOfFirmwareId);
        final int _tmpUpgradeProvisioningId;
        _tmpUpgradeProvisioningId = _cursor.getInt(_cursorIndexOfUpgradeProvisioningId);
        _result = new CompletedTask(_tmpId,_tmpRebootId,_tmpChangeBuildPropId,_tmpFirmwareId,_tmpUpgradeProvisioningId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

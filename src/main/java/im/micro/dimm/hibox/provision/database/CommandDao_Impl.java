/*
 * Implements CommandDao over a RoomDatabase by storing each Command as one row: the id as an
 * integer, and the firmware, reboot, build-prop and upgrade-provisioning parts as text produced by
 * four converters. insert and remove each run one prepared statement inside a transaction, while
 * the two queries read rows through a cursor and rebuild Command objects with the same converters
 * in reverse. Statements and cursors are released in finally blocks, so they go back to Room's
 * pools even when a step throws.
 */
package im.micro.dimm.hibox.provision.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import im.micro.dimm.hibox.provision.database.type_converters.ChangeBuildConverter;
import im.micro.dimm.hibox.provision.database.type_converters.FirmwareConverter;
import im.micro.dimm.hibox.provision.database.type_converters.RebootConverter;
import im.micro.dimm.hibox.provision.database.type_converters.UpgradeProvisioningConverter;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildProp;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Firmware;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Reboot;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.UpgradeProvisioning;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommandDao_Impl implements CommandDao {
  private final RoomDatabase __db;

  // One converter per nested part: fromObject turns the part into column text and toObject turns
  // that text back, so each pair must stay inverse for stored commands to read back unchanged.
  private final FirmwareConverter __firmwareConverter = new FirmwareConverter();

  private final RebootConverter __rebootConverter = new RebootConverter();

  private final ChangeBuildConverter __changeBuildConverter = new ChangeBuildConverter();

  private final UpgradeProvisioningConverter __upgradeProvisioningConverter = new UpgradeProvisioningConverter();

  private final EntityInsertionAdapter<Command> __insertionAdapterOfCommand;

  // Reused DELETE statement; acquiring and releasing it around each call keeps two callers from
  // using it at once.
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  public CommandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommand = new EntityInsertionAdapter<Command>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a Command whose id already exists overwrites that row; for
        // example, inserting id 0 again replaces the stored command.
        return "INSERT OR REPLACE INTO `command` (`id`,`firmware`,`reboot`,`change_build_prop`,`upgrade_provisioning`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Command value) {
        // Placeholders are bound in column order, 1 for id and 2 to 5 for the converted parts; a
        // null converter result is bound as SQL NULL, which those nullable columns accept.
        stmt.bindLong(1, value.id);
        final String _tmp;
        _tmp = __firmwareConverter.fromObject(value.getFirmware());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __rebootConverter.fromObject(value.getReboot());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __changeBuildConverter.fromObject(value.getChangeBuildProp());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __upgradeProvisioningConverter.fromObject(value.getUpgradeProvisioning());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM command WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Command command) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCommand.insertAndReturnId(command);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in finally, so it
    // returns to the pool even if the delete throws; deleting a missing id changes no rows and is
    // not an error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public List<Command> getCommands() {
    final String _sql = "SELECT * FROM command";
    // The query takes no arguments, so it is acquired with zero bind slots and released back to
    // the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
      final int _cursorIndexOfReboot = CursorUtil.getColumnIndexOrThrow(_cursor, "reboot");
      final int _cursorIndexOfChangeBuildProp = CursorUtil.getColumnIndexOrThrow(_cursor, "change_build_prop");
      final int _cursorIndexOfUpgradeProvisioning = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_provisioning");
      // Presized to the cursor's row count; an empty table yields an empty list, not null.
      final List<Command> _result = new ArrayList<Command>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Command _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Firmware _tmpFirmware;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFirmware);
        // A NULL column reaches the converter as a null string, and the converter decides what
        // object that becomes.
        _tmpFirmware = __firmwareConverter.toObject(_tmp);
        final Reboot _tmpReboot;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfReboot);
        _tmpReboot = __rebootConverter.toObject(_tmp_1);
        final ChangeBuildProp _tmpChangeBuildProp;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfChangeBuildProp);
        _tmpChangeBuildProp = __changeBuildConverter.toObject(_tmp_2);
        final UpgradeProvisioning _tmpUpgradeProvisioning;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUpgradeProvisioning);
        _tmpUpgradeProvisioning = __upgradeProvisioningConverter.toObject(_tmp_3);
        // The five values go to the Command constructor in column order: id, firmware, reboot,
        // build-prop, upgrade-provisioning.
        _item = new Command(_tmpId,_tmpFirmware,_tmpReboot,_tmpChangeBuildProp,_tmpUpgradeProvisioning);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Command getStoredCommand() {
    final String _sql = "SELECT * FROM command WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
      final int _cursorIndexOfReboot = CursorUtil.getColumnIndexOrThrow(_cursor, "reboot");
      final int _cursorIndexOfChangeBuildProp = CursorUtil.getColumnIndexOrThrow(_cursor, "change_build_prop");
      final int _cursorIndexOfUpgradeProvisioning = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_provisioning");
      final Command _result;
      // Only the first row is read; because id is the primary key there is at most one row with id
      // 0, and an empty result yields null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Firmware _tmpFirmware;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFirmware);
        _tmpFirmware = __firmwareConverter.toObject(_tmp);
        final Reboot _tmpReboot;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfReboot);
        _tmpReboot = __rebootConverter.toObject(_tmp_1);
        final ChangeBuildProp _tmpChangeBuildProp;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfChangeBuildProp);
        _tmpChangeBuildProp = __changeBuildConverter.toObject(_tmp_2);
        final UpgradeProvisioning _tmpUpgradeProvisioning;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUpgradeProvisioning);
        _tmpUpgradeProvisioning = __upgradeProvisioningConverter.toObject(_tmp_3);
        _result = new Command(_tmpId,_tmpFirmware,_tmpReboot,_tmpChangeBuildProp,_tmpUpgradeProvisioning);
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

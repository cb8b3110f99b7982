/*
 * Declares the Room queries for the command table, whose rows map to Command entities keyed by id.
 */
package im.micro.dimm.hibox.provision.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface CommandDao {
    @Insert(onConflict = REPLACE)
    long insert(Command command);

    @Query("DELETE FROM command WHERE id = :id")
    void remove(int id);

    @Query("SELECT * FROM command")
    List<Command> getCommands();

    /**
     * Returns the row with id 0, or null when there is none.
     */
    @Query("SELECT * FROM command WHERE id = 0")
    Command getStoredCommand();
}

/*
 * Exercises the Room DAOs for stored commands and completed tasks, and the seeding
 * DatabaseInitiator does at app start. Each test starts from Host.cleanState, because the database
 * lives on across tests, and each DAO call runs through Host.offMain. Commands are keyed by id,
 * and row 0 is the one getStoredCommand returns.
 */
package im.micro.dimm.hibox.provision.database;

import im.micro.dimm.hibox.provision.DatabaseInitiator;
import im.micro.dimm.hibox.provision.Host;
import im.micro.dimm.hibox.provision.models.CompletedTask;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildProp;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildPropParam;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Firmware;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Reboot;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.UpgradeProvisioning;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private CommandDao commands;
    private CompletedTaskDao completedTasks;

    @Before
    public void setUp() {
        Host.cleanState();
        commands = Host.database().commandDao();
        completedTasks = Host.database().completedTaskDao();
    }

    @Test
    public void storesACommandWithEveryTaskKindAndReadsItBack() {
        // Fills all four task kinds, including a parameter value with a space, to check that every
        // field survives storage.
        Command command = new Command(0, new Firmware(3, "files/fw.zip", "Firmware 2.0", true), new Reboot(2, true),
                new ChangeBuildProp(1, Arrays.asList(new ChangeBuildPropParam("ro.a", "1"), new ChangeBuildPropParam("ro.b", "x y"))),
                new UpgradeProvisioning(4, "files/app.apk"));
        Command stored = Host.offMain(() -> {
            commands.insert(command);
            return commands.getStoredCommand();
        });

        assertEquals(3, stored.getFirmware().getId());
        assertEquals("files/fw.zip", stored.getFirmware().getDownloadUrl());
        assertEquals("Firmware 2.0", stored.getFirmware().getDescription());
        assertTrue(stored.getFirmware().isForcedUpgrade());
        assertEquals(2, stored.getReboot().getId());
        assertTrue(stored.getReboot().isReboot());
        assertEquals(1, stored.getChangeBuildProp().getId());
        assertEquals(2, stored.getChangeBuildProp().getParams().size());
        // Parameters come back in the order they were stored, and the value keeps its space.
        assertEquals("ro.b", stored.getChangeBuildProp().getParams().get(1).getParamName());
        assertEquals("x y", stored.getChangeBuildProp().getParams().get(1).getParamNewValue());
        assertEquals(4, stored.getUpgradeProvisioning().getId());
        assertEquals("files/app.apk", stored.getUpgradeProvisioning().getDownloadUrl());
    }

    @Test
    public void insertReplacesRowZeroAndRemoveDeletesIt() {
        List<Command> rows = Host.offMain(() -> {
            // Two inserts with id 0 and one with id 7: the second id-0 row replaces the first, so
            // two rows remain.
            commands.insert(new Command(0, null, new Reboot(2, true), null, null));
            commands.insert(new Command(0, null, null, null, new UpgradeProvisioning(4, "a.apk")));
            commands.insert(new Command(7, null, new Reboot(9, false), null, null));
            return commands.getCommands();
        });
        assertEquals(2, rows.size());
        // getStoredCommand reads row 0, not the later row 7.
        Command stored = Host.offMain(() -> commands.getStoredCommand());
        // The replacement takes nothing over: the first row's reboot is gone.
        assertNull(stored.getReboot());
        assertEquals(4, stored.getUpgradeProvisioning().getId());

        Host.offMain(() -> {
            commands.remove(0);
            commands.remove(7);
            return null;
        });
        // With row 0 removed there is no stored command, and null comes back rather than an
        // exception.
        assertNull(Host.offMain(() -> commands.getStoredCommand()));
        assertTrue(Host.offMain(() -> commands.getCommands()).isEmpty());
    }

    @Test
    public void appStartSeedsOneZeroRowOnce() {
        // App start already ran init on an I/O thread; blockingFirst runs it again here and waits
        // for its first item.
        Host.offMain(() -> DatabaseInitiator.init().blockingFirst());
        List<CompletedTask> rows = Host.offMain(() -> completedTasks.getCompletedTask());
        // There is one row, id 0, with every task id at zero.
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getId());
        assertEquals(0, rows.get(0).getFirmwareId());

        CompletedTask done = Host.offMain(() -> {
            // The arguments run id, reboot, build.prop, firmware and provisioning ids, as the
            // assertions below read them back.
            completedTasks.insert(new CompletedTask(0, 2, 1, 3, 4));
            // A second init must leave an existing row alone, neither resetting it nor adding
            // another.
            DatabaseInitiator.init().blockingFirst();
            return completedTasks.getCompletedTaskFirst();
        });
        assertEquals(2, done.getRebootId());
        assertEquals(1, done.getChangeBuildPropId());
        assertEquals(3, done.getFirmwareId());
        assertEquals(4, done.getUpgradeProvisioningId());
        assertEquals(1, (int) Host.offMain(() -> completedTasks.getCompletedTask().size()));
    }
}

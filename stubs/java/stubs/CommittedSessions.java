package stubs;

import android.content.pm.PackageInstaller;

import java.util.List;

/**
 * The host's record of the install sessions that the app commits: the ids of the PackageInstaller
 * sessions that finished successfully.
 */
public final class CommittedSessions extends PackageInstaller.SessionCallback {
    private final List<Integer> committed;

    public CommittedSessions(List<Integer> committed) {
        this.committed = committed;
    }

    @Override
    public void onFinished(int sessionId, boolean success) {
        if (success) {
            committed.add(sessionId);
        }
    }

    @Override
    public void onCreated(int sessionId) {
    }

    @Override
    public void onBadgingChanged(int sessionId) {
    }

    @Override
    public void onActiveChanged(int sessionId, boolean active) {
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
    }
}

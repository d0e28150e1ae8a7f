/*
 * Use case that starts a load on the task runner, cast to LazyLoader, passing a LanguagesCallback
 * bound to this use case. Its responses are NameListInput values that carry a list of names.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class TaskRequest extends UseCase<UseCase.RequestModel, TaskRequest.NameListInput> {

    public final ListenerMarker taskRunner;
    public final UjetMarker request2;

    public TaskRequest(@NonNull final ListenerMarker taskRunner,
                       @NonNull final UjetMarker request2) {
        this.taskRunner = taskRunner;
        this.request2 = request2;
    }

    @Override
    public final void execute(final RequestModel input) {
        // The input must be an EmptyInput or this cast throws; the body carries no fields and is
        // not otherwise used.
        EmptyInput body = (EmptyInput) input;
        ((LazyLoader) taskRunner).load(new LanguagesCallback(this));
    }

    public static final class EmptyInput implements RequestModel {
    }

    public static final class NameListInput implements ResponseModel {
        public final ArrayList<String> names;

        public NameListInput(ArrayList<String> names) {
            this.names = names;
        }
    }
}

/*
 * Use case that produces a menu. execute wraps the request, which has to be a StringRequest, in a
 * MenuRequestTask and registers it with the scheduler as its listener. StringRequest carries one
 * string in, and MenuResult carries a Menu back out.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class MenuRequest extends UseCase<UseCase.RequestModel, MenuRequest.MenuResult>
{
    public final Marker3 chatRepository;
    public final LanguageManager scheduler;

    public MenuRequest(@NonNull Marker3 chatRepository, @NonNull LanguageManager scheduler)
    {
        this.chatRepository = chatRepository;
        this.scheduler = scheduler;
    }

    @Override
    public final void execute(final RequestModel requestModel)
    {
        // Any other RequestModel type throws ClassCastException here; a null request passes the
        // cast.
        scheduler.setListener(new MenuRequestTask(this, (StringRequest) requestModel));
    }

    public static final class StringRequest implements RequestModel
    {
        public final String value;

        public StringRequest(String value)
        {
            this.value = value;
        }
    }

    public static final class MenuResult implements ResponseModel
    {
        public final Menu menu;

        public MenuResult(Menu menu)
        {
            this.menu = menu;
        }
    }
}

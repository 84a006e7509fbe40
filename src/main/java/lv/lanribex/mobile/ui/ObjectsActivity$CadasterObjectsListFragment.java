package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.api.GetObjectsCommand;
import lv.lanribex.mobile.api.GetObjectsCommand.Params;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseListFragment;

/**
 * Lists the user's cadaster objects fetched with the current session id. Tapping a row opens that
 * object's details.
 */
public class ObjectsActivity$CadasterObjectsListFragment extends
        BaseListFragment<CadasterObject> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ArrayAdapter fills text1 from each item's toString(), so that is what each row shows.
        setAdapter(new ArrayAdapter<CadasterObject>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1));
    }

    @Override
    public Loader<List<CadasterObject>> onCreateLoader(int arg0, Bundle arg1) {
		// ObjectsActivity shows this fragment only when the session id is non-null. The id is read
		// again here, at the moment the loader is created.
		GetObjectsCommand.Params params = new GetObjectsCommand.Params(AppSettings.getInstance().getSessionId());
		// Results come back in the language the hosting activity reports.
		params.setLanguage(getContainedActivity().getLanguage());
		return new BaseCommandListLoader<CadasterObject>(getActivity(), new GetObjectsCommand(), params)
		{};
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
            long id) {
        CadasterObject item = (CadasterObject) listView
                .getItemAtPosition(position);
        ApplicationNavigation.openCadasterObjectDetails(getActivity(), item,
                false, false);
    }

    @Override
    public void restarLoader() {
    }
}

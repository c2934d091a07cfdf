/*
 * Base fragment that requires its hosting activity to implement BackHandledInterface and registers
 * itself with that activity each time it starts.
 */
package com.evrira.doyao.common.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface backHandledInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failing in onCreate guarantees backHandledInterface is set before onStart dereferences
        // it.
        if(!(getActivity() instanceof BackHandledInterface)){
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
        else{
            this.backHandledInterface = (BackHandledInterface)getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register this fragment with the hosting activity.
        this.backHandledInterface.registerFragment(this);
    }
}

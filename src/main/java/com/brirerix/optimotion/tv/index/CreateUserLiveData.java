/*
 * Process-wide single LiveData carrying the latest SaveMemberAccountResult;
 * CompleteUserInfoActivity observes it, and a new observer receives the value already held.
 */
package com.brirerix.optimotion.tv.index;

import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;

public class CreateUserLiveData extends MutableLiveData<SaveMemberAccountResult> {

    private CreateUserLiveData() {

    }


    public static CreateUserLiveData getInstance(){
        return Holder.INSTANCE;
    }

    private static class Holder{
        public static final CreateUserLiveData INSTANCE = new CreateUserLiveData();
    }


}

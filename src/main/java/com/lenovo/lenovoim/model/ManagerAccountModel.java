/*
 * Fetches the manager accounts of a logged-in user from the server and stores the result.
 * netQueryManagerAccounts sends the query with the last saved timestamp for that phone. When
 * QUERY_MANAGER_ACCOUNTS_OK arrives, the new timestamp is saved, missing contacts are added, each
 * manager is recorded as a RegisterPerson and the list of manager phones is saved. The fail event
 * is accepted but nothing is done with it.
 */
package com.lenovo.lenovoim.model;

import android.text.TextUtils;

import com.lenovo.imsdk.api.ContactApi;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyQueryManagerAccounts;
import com.lenovo.imsdk.httpclient.message.bean.in.SManagerAccount;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.model.bean.RegisterPerson;
import com.lenovo.lenovoim.model.listener.ManagerAccountListener;

import java.util.ArrayList;

public class ManagerAccountModel extends BaseModel<ManagerAccountListener> {

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Returns null when the phone's client action is not started or the query throws; otherwise
     * returns the query's message id.
     */
    public String netQueryManagerAccounts(String userPhone){
        String msgId = null;
        try {
            if(isClientActionStarted(userPhone))
                msgId = getClientAction(userPhone).queryManagerAccounts(getSettingModel().getTimestamp(userPhone));
        } catch (ClientActionException e) {
            LogUtil.error(getClass(),"netQueryManagerAccounts",e);
        }
        return msgId;
    }

    @Override
    public boolean interestServerMessage(ServerEvent serverEvent) {
        return serverEvent == ServerEvent.QUERY_MANAGER_ACCOUNTS_OK
            || serverEvent == ServerEvent.QUERY_MANAGER_ACCOUNTS_FAIL;
    }

    @Override
    public void onRecvServerMessage(String phone, ServerEvent message, Object data) {
        // Only the OK event has a case, so QUERY_MANAGER_ACCOUNTS_FAIL falls through the switch
        // with no action.
        switch (message){
            case QUERY_MANAGER_ACCOUNTS_OK:
                processQueryManagerAccountsOK(phone,(ReplyQueryManagerAccounts)data);
                break;


        }
    }

    private void processQueryManagerAccountsOK(String userPhone, ReplyQueryManagerAccounts reply) {
        LogUtil.stack(getClass(),"processQueryManagerAccountsOK");
        if(reply == null
                || reply.data == null)
            return;
        // The timestamp is saved even when the manager list is empty.
        if(!TextUtils.isEmpty(reply.data.time))
            getSettingModel().saveTimestamp(userPhone,reply.data.time);
        if(reply.data.managers != null && reply.data.managers.size()>0){
            ContactApi api = new ContactApi(getContext());
            RegisterPersonModel model = ModelFactory.getRegisterPersonModel(getContext());
            ArrayList<String> phones = new ArrayList<>();
            for(SManagerAccount account:reply.data.managers){
                // A contact is added only when its phone is not already present, but a
                // RegisterPerson is added for every account.
                if(!api.isPhoneExist(account.phone))
                    api.addPhone(account.phone,account.name);
                phones.add(account.phone);

                RegisterPerson person = new RegisterPerson();
                person.phone = account.phone;
                person.name = account.name;
                person.account = account.id;
                model.addRegisterPerson(person);
            }
            // Saved only when at least one manager came back, so an empty reply leaves the
            // previously saved phone list untouched.
            getSettingModel().saveManagerPhones(userPhone,phones);
        }

    }

    private SettingModel getSettingModel(){
        return ModelFactory.getSettingModel(getContext());
    }


}

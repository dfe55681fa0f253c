/*
 * Creates and caches one CombineView for each contact field kind on a merge screen: name, phone,
 * email, photo, address, SIP address, event, IM, nickname, notes, social network, relation,
 * website, organization and group. It also stores a separate can-add flag for each kind. On the
 * first call, a getter builds its view with a null attribute set, titles it from a string
 * resource, and labels it single or multiple select. Later calls return that same instance until a
 * setter replaces it. The can-add flags are plain booleans, default false, that only their own
 * getters read.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.entities.CombineContact.CombineView;

public class CombineViewManager {

    /**
     * Context used to build every view.
     */
    private Context context;
    /**
     * Fetched once in the constructor and reused for every title and select label.
     */
    private Resources resources;
    /**
     * Each view starts null and is built by its getter. A setter can swap in another view or null,
     * and null makes the next getter call build a fresh one.
     */
    private CombineView nameView = null;
    private CombineView phoneView = null;
    private CombineView emailView = null;
    private CombineView addressView = null;
    private CombineView sipAddressView = null;
    private CombineView eventView = null;
    private CombineView imView = null;
    private CombineView nickNameView = null;
    private CombineView notesView = null;
    private CombineView socialnetworkView = null;
    private CombineView relationView = null;
    private CombineView websiteView = null;
    private CombineView organizationView = null;
    private CombineView groupView = null;
    private CombineView photoView = null;
    /**
     * One flag per field kind, all false until set. The view getters do not consult them, so a
     * view is built whether its flag is true or not.
     */
    private boolean canAddPhoneView = false;
    private boolean canAddEmailView = false;
    private boolean canAddAddressView = false;
    private boolean canAddSipAddressView = false;
    private boolean canAddEventView = false;
    private boolean canAddImView = false;
    private boolean canAddNickNameView = false;
    private boolean canAddNotesView = false;
    private boolean canAddSocialnetworkView = false;
    private boolean canAddRelationView = false;
    private boolean canAddWebsiteView = false;
    private boolean canAddOrganizationView = false;
    private boolean canAddGroupView = false;
    private boolean canAddPhotoView = false;
    private boolean canAddNameView = false;

    /**
     * context must be non-null, because getResources is called on it right away.
     */
    public CombineViewManager(Context context) {
        this.context = context;
        resources = context.getResources();
    }


    /**
     * The name view is labelled single select, as is the photo view; every other view here is
     * labelled multiple select. isCombine does not change what is returned.
     */
    public CombineView getNameView(boolean isCombine) {

        if (nameView == null) {
            nameView = new CombineView(context, null);
            nameView.setTitle(resources.getString(R.string.nameLabelsGroup));
            nameView.setSelectType(resources.getString(R.string.combine_single_select));
        }

        return nameView;
    }

    /**
     * Built on the first call, titled from non_phone_caption and labelled multiple select; later
     * calls return the cached instance.
     */
    public CombineView getPhoneView(boolean isCombine) {


        if (phoneView == null) {
            phoneView = new CombineView(context, null);
            phoneView.setTitle(resources.getString(R.string.non_phone_caption));
            phoneView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return phoneView;
    }


    /**
     * Same lazy build as the phone view, titled from emailLabelsGroup.
     */
    public CombineView getEmailView(boolean isCombine) {


        if (emailView == null) {
            emailView = new CombineView(context, null);
            emailView.setTitle(resources.getString(R.string.emailLabelsGroup));
            emailView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return emailView;
    }


    /**
     * Single-select photo view titled from combine_icon. The same null test applies, so passing
     * null to setPhotoView forces a rebuild here.
     */
    public CombineView getPhotoView(boolean isCombine) {

        if (photoView == null) {
            photoView = new CombineView(context, null);
            photoView.setTitle(resources.getString(R.string.combine_icon));
            photoView.setSelectType(resources.getString(R.string.combine_single_select));
        }
        return photoView;
    }

    /**
     * Address view titled from postal_address and labelled multiple select; repeated calls return
     * one instance.
     */
    public CombineView getAddressView(boolean isCombine) {


        if (addressView == null) {
            addressView = new CombineView(context, null);
            addressView.setTitle(resources.getString(R.string.postal_address));
            addressView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return addressView;
    }


    /**
     * SIP address view titled from label_sip_address, multiple select.
     */
    public CombineView getSipAddressView(boolean isCombine) {

        if (sipAddressView == null) {
            sipAddressView = new CombineView(context, null);
            sipAddressView.setTitle(resources.getString(R.string.label_sip_address));
            sipAddressView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }
        return sipAddressView;
    }


    /**
     * Event view titled from combine_event, multiple select.
     */
    public CombineView getEventView(boolean isCombine) {

        if (eventView == null) {
            eventView = new CombineView(context, null);
            eventView.setTitle(resources.getString(R.string.combine_event));
            eventView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return eventView;
    }


    /**
     * IM view titled from imLabelsGroup, multiple select.
     */
    public CombineView getImView(boolean isCombine) {

        if (imView == null) {
            imView = new CombineView(context, null);
            imView.setTitle(resources.getString(R.string.imLabelsGroup));
            imView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return imView;
    }


    /**
     * Nickname view titled from nicknameLabelsGroup, multiple select.
     */
    public CombineView getNickNameView(boolean isCombine) {

        if (nickNameView == null) {
            nickNameView = new CombineView(context, null);
            nickNameView.setTitle(resources.getString(R.string.nicknameLabelsGroup));
            nickNameView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return nickNameView;
    }


    /**
     * Notes view titled from label_notes, multiple select.
     */
    public CombineView getNotesView(boolean isCombine) {

        if (notesView == null) {
            notesView = new CombineView(context, null);
            notesView.setTitle(resources.getString(R.string.label_notes));
            notesView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return notesView;
    }

    /**
     * Social-network view titled from combine_socialnetwork, multiple select.
     */
    public CombineView getSocialnetworkView(boolean isCombine) {

        if (socialnetworkView == null) {
            socialnetworkView = new CombineView(context, null);
            socialnetworkView.setTitle(resources.getString(R.string.combine_socialnetwork));
            socialnetworkView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return socialnetworkView;
    }


    /**
     * Relation view, multiple select. Its title is read through context.getResources() rather than
     * the cached resources field, while the select label uses the cached field.
     */
    public CombineView getRelationView(boolean isCombine) {

        if (relationView == null) {
            relationView = new CombineView(context, null);
            relationView.setTitle(context.getResources().getString(R.string.relationLabelsGroup));
            relationView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return relationView;
    }


    /**
     * Website view titled from websiteLabelsGroup, multiple select.
     */
    public CombineView getWebsiteView(boolean isCombine) {

        if (websiteView == null) {
            websiteView = new CombineView(context, null);
            websiteView.setTitle(resources.getString(R.string.websiteLabelsGroup));
            websiteView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return websiteView;
    }


    /**
     * Organization view titled from combine_organization, multiple select.
     */
    public CombineView getOrganizationView(boolean isCombine) {

        if (organizationView == null) {
            organizationView = new CombineView(context, null);
            organizationView.setTitle(resources.getString(R.string.combine_organization));
            organizationView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return organizationView;
    }


    /**
     * Group view titled from contactsGroupsLabel, multiple select.
     */
    public CombineView getGroupView(boolean isCombine) {

        if (groupView == null) {
            groupView = new CombineView(context, null);
            groupView.setTitle(resources.getString(R.string.contactsGroupsLabel));
            groupView.setSelectType(resources.getString(R.string.combine_multiple_select));
        }

        return groupView;
    }

    /**
     * Each flag pair stores and returns one boolean and does nothing else; toggling a flag neither
     * creates nor removes a view.
     */
    public boolean isCanAddNameView() {
        return canAddNameView;
    }

    public void setCanAddNameView(boolean canAddNameView) {
        this.canAddNameView = canAddNameView;
    }

    public boolean isCanAddPhoneView() {
        return canAddPhoneView;
    }

    public void setCanAddPhoneView(boolean canAddPhoneView) {
        this.canAddPhoneView = canAddPhoneView;
    }

    public boolean isCanAddEmailView() {
        return canAddEmailView;
    }

    public void setCanAddEmailView(boolean canAddEmailView) {
        this.canAddEmailView = canAddEmailView;
    }

    public boolean isCanAddAddressView() {
        return canAddAddressView;
    }

    public void setCanAddAddressView(boolean canAddAddressView) {
        this.canAddAddressView = canAddAddressView;
    }

    public boolean isCanAddSipAddressView() {
        return canAddSipAddressView;
    }

    public void setCanAddSipAddressView(boolean canAddSipAddressView) {
        this.canAddSipAddressView = canAddSipAddressView;
    }

    public boolean isCanAddEventView() {
        return canAddEventView;
    }

    public void setCanAddEventView(boolean canAddEventView) {
        this.canAddEventView = canAddEventView;
    }

    public boolean isCanAddImView() {
        return canAddImView;
    }

    public void setCanAddImView(boolean canAddImView) {
        this.canAddImView = canAddImView;
    }

    public boolean isCanAddNickNameView() {
        return canAddNickNameView;
    }

    public void setCanAddNickNameView(boolean canAddNickNameView) {
        this.canAddNickNameView = canAddNickNameView;
    }

    public boolean isCanAddNotesView() {
        return canAddNotesView;
    }

    public void setCanAddNotesView(boolean canAddNotesView) {
        this.canAddNotesView = canAddNotesView;
    }

    public boolean isCanAddSocialnetworkView() {
        return canAddSocialnetworkView;
    }

    public void setCanAddSocialnetworkView(boolean canAddSocialnetworkView) {
        this.canAddSocialnetworkView = canAddSocialnetworkView;
    }

    public boolean isCanAddRelationView() {
        return canAddRelationView;
    }

    public void setCanAddRelationView(boolean canAddRelationView) {
        this.canAddRelationView = canAddRelationView;
    }

    public boolean isCanAddWebsiteView() {
        return canAddWebsiteView;
    }

    public void setCanAddWebsiteView(boolean canAddWebsiteView) {
        this.canAddWebsiteView = canAddWebsiteView;
    }

    public boolean isCanAddOrganizationView() {
        return canAddOrganizationView;
    }

    public void setCanAddOrganizationView(boolean canAddOrganizationView) {
        this.canAddOrganizationView = canAddOrganizationView;
    }

    public boolean isCanAddGroupView() {
        return canAddGroupView;
    }

    public void setCanAddGroupView(boolean canAddGroupView) {
        this.canAddGroupView = canAddGroupView;
    }

    /**
     * The view setters replace the cached instance outright. Because a getter only titles and
     * labels a view it builds itself, a view passed in here keeps whatever title and select label
     * it already has.
     */
    public void setNameView(CombineView nameView) {
        this.nameView = nameView;
    }

    public void setPhoneView(CombineView phoneView) {
        this.phoneView = phoneView;
    }

    public void setEmailView(CombineView emailView) {
        this.emailView = emailView;
    }

    public void setAddressView(CombineView addressView) {
        this.addressView = addressView;
    }

    public void setSipAddressView(CombineView sipAddressView) {
        this.sipAddressView = sipAddressView;
    }

    public void setEventView(CombineView eventView) {
        this.eventView = eventView;
    }

    public void setImView(CombineView imView) {
        this.imView = imView;
    }

    public void setNickNameView(CombineView nickNameView) {
        this.nickNameView = nickNameView;
    }

    public void setNotesView(CombineView notesView) {
        this.notesView = notesView;
    }

    public void setSocialnetworkView(CombineView socialnetworkView) {
        this.socialnetworkView = socialnetworkView;
    }

    public void setRelationView(CombineView relationView) {
        this.relationView = relationView;
    }

    public void setWebsiteView(CombineView websiteView) {
        this.websiteView = websiteView;
    }

    /**
     * Passing null here makes the next getOrganizationView call build and title a new view.
     */
    public void setOrganizationView(CombineView organizationView) {
        this.organizationView = organizationView;

    }

    public void setGroupView(CombineView groupView) {
        this.groupView = groupView;
    }


    /**
     * The photo flag defaults to false, like the other can-add flags.
     */
    public boolean isCanAddPhotoView() {
        return canAddPhotoView;
    }

    public void setCanAddPhotoView(boolean b) {
        canAddPhotoView = b;
    }

}

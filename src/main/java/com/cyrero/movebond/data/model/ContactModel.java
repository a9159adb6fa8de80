/*
 * Keeps a process-wide ContactModel, built once by initModel, that fetches, adds, updates and
 * deletes a device's contacts through a contact repository and caches the last fetched list. A
 * fetch runs on the io scheduler. Before switching to the main thread, it stores the device id in
 * tmpDeviceId under DeviceModel's lock and calls saveContacts. saveContacts stamps the contacts,
 * replaces allContacts and picks currContact as the contact whose uid matches the current
 * account's uid.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.tmp.ContactListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IContactRepository;
import com.cyrero.movebond.data.repository.impl.ContactRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Contact;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ContactModel extends BaseModel {
	private static ContactModel dataModel;
	private Contact currContact = new Contact();
	private List<Contact> allContacts;



	private ContactModel(Context context){
		contactRepository = new ContactRepositoryImpl(context);
	}
	public static ContactModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the ContactModel initialization");
	}
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new ContactModel(context);
	}
	IContactRepository contactRepository;
	
	
	public Contact getCurrentContact(){
		// Never returns null: an empty Contact is returned until a fetch finds a match.
		if(currContact==null) currContact = new Contact();
        return currContact;
    }

	public Contact newContact;




	public List<Contact> getAllContacts() {
		if(allContacts==null) allContacts = new ArrayList<>();
		return allContacts;
	}
	String tmpDeviceId;
	Action1<List<Contact>> saveContacts = new Action1<List<Contact>>() {
		@Override
		public void call(List<Contact> contacts) {
            //set DeviceId
            if(contacts!=null){
                for(Contact c:contacts){
                    c.setDevice_id(tmpDeviceId);
                }
            }
			// A null or empty result keeps the previously cached list and current contact.
			if(contacts==null || contacts.isEmpty()) return ;
			allContacts = contacts;
			// Without a current account uid nothing is matched, and currContact keeps its old
			// value.
			if(AccountModel.getInstance().getCurrentAccount().getUid()==null) return;
			// If several contacts share the uid, the last one in the list becomes current; if none
			// does, currContact is unchanged.
			for(Contact c:allContacts){
				if(AccountModel.getInstance().getCurrentAccount().getUid().equals(c.getUid())){
					currContact = c;
				}
			}
		}
	};
	public void getContactList(String deviceId, DefaultSubscriber<List<Contact>> subscriber){
		contactRepository.getWrapListT(new ContactEntity(),ContactListEntity.class,Contact.class, deviceId)
		.subscribeOn(Schedulers.io())
		.doOnNext(contacts -> {
			synchronized (DeviceModel.tmpIdLock) {
				tmpDeviceId = deviceId;
				saveContacts.call(contacts);
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
	public void addContact(Contact contact,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		// Writes the device id into the caller's Contact before copying, so the caller's object is
		// changed too; a null contact throws NullPointerException here.
		contact.setDevice_id(deviceId);
		ContactEntity contactEntity = new ContactEntity();
		NetUtil.copyPriperties(contact,contactEntity);
		contactRepository.addT(contactEntity, ContactEntity.class, deviceId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
	}
	public void updateContact(Contact contact,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		contact.setDevice_id(deviceId);
		ContactEntity entity = new ContactEntity();
		NetUtil.copyPriperties(contact,entity);
		contactRepository.updateT(entity, ContactEntity.class, deviceId)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
	
	public void deleteContact(Contact contact,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		contact.setDevice_id(deviceId);
		ContactEntity entity = new ContactEntity();
		NetUtil.copyPriperties(contact,entity);
		// The copied contact id is passed as the third argument alongside deviceId.
		contactRepository.deleteT(entity,deviceId,entity.getContact_id())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
	
}

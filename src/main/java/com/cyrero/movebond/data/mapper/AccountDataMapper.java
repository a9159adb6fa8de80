/*
 * Converts account data from the entity form to the UI Account form, and copies fields between two
 * Account objects. transformAccount builds a new Account keyed by the entity's uid and fills it by
 * property copying, and transformAccounts applies it to each element of a collection. The two copy
 * methods split an Account's fields into two groups. transformAccountWithoutRef copies the plain
 * value fields, and transformAccountOnlyRef copies only the selected device, device list and
 * location, so a caller can refresh profile data without replacing those objects.
 */
package com.cyrero.movebond.data.mapper;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AccountDataMapper {
    /**
     * Throws on null, so a null element in a collection fails with IllegalArgumentException
     * instead of producing an empty Account.
     */
    public static Account transformAccount(AccountEntity accountEntity){
        if(accountEntity == null){
            throw new IllegalArgumentException("Cannot transform a null value");
        }
        // The uid is set through the constructor first; the property copy then fills the remaining
        // fields whose properties match between entity and Account.
        Account account = new Account(accountEntity .getUid());
        NetUtil.copyPriperties(accountEntity,account);
        return account;
    }

    /**
     * Returns a new ArrayList with one Account per entity, in iteration order. Null or empty input
     * yields Collections.emptyList(), which is immutable, so callers cannot add to that result. A
     * null element inside a non-empty collection throws through transformAccount.
     */
    public static Collection<Account> transformAccounts(Collection<AccountEntity> accountEntityCollection){
        Collection<Account> accountCollection;
        if (accountEntityCollection != null && !accountEntityCollection.isEmpty()) {
            accountCollection = new ArrayList<>();
            for (AccountEntity accountEntity : accountEntityCollection) {
                Account  account = transformAccount(accountEntity);
                accountCollection.add(account);
            }
        } else {
            accountCollection = Collections.emptyList();
        }

        return accountCollection;
    }

    /**
     * Does nothing when the source is null or its uid is null or empty. Otherwise each listed
     * value field in newAccount is overwritten, even when the source value is null. The selected
     * device, device list and location in the target are left untouched.
     */
    public static void transformAccountWithoutRef(Account account,Account newAccount){
        if(account == null || account.getUid() == null ||"".equalsIgnoreCase(account.getUid()))return;
        if(newAccount == null){
            newAccount = new Account();
        }
        newAccount.setUid(account.getUid());
        newAccount.setPhone(account.getPhone());
        newAccount.setEmail(account.getEmail());
        newAccount.setProfile(account.getProfile());
        newAccount.setNickname(account.getNickname());
        newAccount.setUsername(account.getUsername());
        newAccount.setNew_password(account.getNew_password());
        newAccount.setPassword(account.getPassword());
        newAccount.setGender(account.getGender());
        newAccount.setHeight(account.getHeight());
        newAccount.setWeight(account.getWeight());
        newAccount.setBirthday(account.getBirthday());
        newAccount.setBirth_date(account.getBirth_date());
        newAccount.setBirth_month(account.getBirth_month());
        newAccount.setBirth_year(account.getBirth_year());
        newAccount.setAge(account.getAge());
        newAccount.setPlatform(account.getPlatform());
        newAccount.setOpenid(account.getOpenid());
        newAccount.setSecret(account.getSecret());
        newAccount.setAccess_token(account.getAccess_token());
        newAccount.setAccess_expired_at(account.getAccess_expired_at());
        newAccount.setAccess_expired_time(account.getAccess_expired_time());
        newAccount.setAccount_expired_time(account.getAccount_expired_time());
        newAccount.setUnit_value(account.getUnit_value());
        newAccount.setMtime(account.getMtime());
        newAccount.setOrientation(account.getOrientation());
        newAccount.setLanguage(account.getLanguage());
        newAccount.setSid(account.getSid());
        newAccount.setVcode(account.getVcode());
        newAccount.setUnit_weight_value(account.getUnit_weight_value());
    }
    /**
     * Copies only the selected device, device list and location, by reference, so source and
     * target share those objects afterwards. It uses the same uid guard as
     * transformAccountWithoutRef.
     */
    public static void transformAccountOnlyRef(Account account,Account newAccount){
        if(account == null || account.getUid() == null ||"".equalsIgnoreCase(account.getUid()))return;
        if(newAccount == null){
            newAccount = new Account();
        }
        newAccount.setSelectDevice(account.getSelectDevice());
        newAccount.setAllDeviceList(account.getAllDeviceList());
        newAccount.setLocation(account.getLocation());
    }
}

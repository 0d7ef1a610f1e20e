package be.cyritec.swing.action;

import be.cyritec.model.locale.LanguageHelper;

import javax.swing.AbstractAction;

/** An action named by setLanguage() when it is made and at each change of locale. */
public abstract class AutoLocalizedAction extends AbstractAction {

    public AutoLocalizedAction() {
        setLanguage();
        LanguageHelper.addLanguageHelperObserver(evt -> setLanguage());
    }

    public abstract void setLanguage();
}

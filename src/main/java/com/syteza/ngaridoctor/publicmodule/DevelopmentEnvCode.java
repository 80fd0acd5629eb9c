/*
 * Maps the value in EnvironmentSwitcher.environment to a one-character code string: Develop gives
 * "0", Release and Nnzhys give "1", Test gives "2" and Operate gives "3".
 */
package com.syteza.ngaridoctor.publicmodule;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

public class DevelopmentEnvCode {
    public static String getEnvironmentCode(){
        // Starting at "2" means any enum constant without a case below yields the same code as
        // Test.
        String environmentCode = "2";
        DevelopmentEnvironment environment = EnvironmentSwitcher.environment;
        switch (environment){
            case Develop:
                environmentCode = "0";
                break;
            case Release:
                environmentCode = "1";
                break;
            case Test:
                environmentCode = "2";
                break;
            case Operate:
                environmentCode = "3";
                break;
            // Nnzhys shares "1" with Release, so a caller reading only this code cannot tell those
            // two apart.
            case Nnzhys:
                environmentCode = "1";
                break;
        }
        return environmentCode;

    }
}

/*
 * Defines an external command with a header string that always reports itself as supported.
 */
package com.selletra.pro.command.external;

import com.selletra.pro.command.Base;

public class ExtrrnalCommand extends Base {

        private static final long serialVersionUID = 1L;
        int numberECU = 0;
        String header = "";
        public ExtrrnalCommand(String Name, String ModeAndPID, String Equation, String MinValue, String MaxValue, String Units, String Header) {
            // ModeAndPID is passed first and Name second. Units is passed twice, and MaxValue
            // comes before MinValue. Both bounds must parse as doubles, or Double.parseDouble
            // throws NumberFormatException.
            super(ModeAndPID,Name,Units,Units,Double.parseDouble(MaxValue),Double.parseDouble(MinValue));
            header = Header;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String toString() {
            return "ExtrrnalCommand ["
                    + super.toString() +  " number " + this.numberECU
                    +"]";
        }
        public String getHeader(){
            return header;
        }

}

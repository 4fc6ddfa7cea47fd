/*
 * Checked exception for parse failures, carrying either a message or a wrapped cause.
 */
package net.selronor.prolog;

class ParseError extends Exception{
        public ParseError(String s){
                super(s);
        }
        public ParseError(Exception e){
                super(e);
        }
}

/*
 * Turns Prolog-like text into Term and Clause objects and loads whole files of clauses. Input is
 * first filtered to the characters in CHARSET, so spaces, periods and other symbols vanish;
 * clauses are split at ':-' and at commas outside parentheses, and every piece goes through the
 * recursive term parser. The file loader feeds each usable line to the clause parser, and the
 * dialog method only picks the file.
 */
package net.selronor.prolog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;

public class ProgramParser {
        
        /**
         * The character filters keep only these characters, so anything else, including spaces and
         * '.', is removed silently before parsing.
         */
        public static final String CHARSET = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ(),:-";
        public static final String UCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        public static final String LCASE = "abcdefghijklmnopqrstuvwxyz";
        public static final String NUMERIC = "1234567890";
        
        /**
         * Splits at commas at parenthesis depth zero, so nested arguments stay whole: "a,b(c,d),e"
         * gives [a, b(c,d), e]. An empty last piece is dropped, but an empty piece before a comma,
         * as in ",a", is kept and later rejected by parse_term as an empty term.
         */
        public static String[] split_commas(String s){
                List<String> rv = new LinkedList<String>();
                int depth = 0;
                String tmp_str = "";
                for(char c: s.toCharArray()){
                        //If left parenthesis was found, increase depth
                        if(c == '(')
                                depth ++;
                        //If right parenthesis was found, decrease depth
                        if(c == ')')
                                depth --;
                        //If a comma was found and is not between parenthesis
                        if(c == ',' && depth == 0){
                                //Save the accumulated string
                                rv.add(tmp_str);
                                tmp_str = "";
                        }else{
                                //Otherwise, accumulate the character where it needs to go
                                tmp_str += c;
                        }
                }
                if(tmp_str.length() > 0)
                        //Save the last accumulated string
                        rv.add(tmp_str);
                
                String[] s_array = new String[rv.size()];
                rv.toArray(s_array);
                return s_array;
        }
        
        /**
         * Name characters are collected up to the first '('; if there is one, the rest up to the
         * final ')' is split into arguments, and each argument is parsed recursively.
         */
        public static Term parse_term(String t) throws ParseError{
                //Remove non-alphanumeric input
                String t_str = "";
                // ':' and '-' are dropped here as well, so they never reach a term name.
                for(char c: t.toCharArray())
                        if(CHARSET.indexOf(c)>=0 && c!='.' && c!=':' && c!='-')
                                t_str += c;
                
                String term_name = "";
                Term.termType term_type = Term.termType.FUNCTOR;
                List<Term> child_terms = new LinkedList<Term>();
                
                //Parse each character
                int idx = 0;
                while(idx < t_str.length()){
                        //If we found a left parenthesis
                        if(t_str.charAt(idx) == '('){
                                //The final character should be a right parenthesis
                                if(t_str.charAt(t_str.length()-1) != ')')
                                        throw new ParseError("')' expected");
                                // Trace for "p(X,f(a))": the name is p, the trailing ')' is cut to
                                // give "p(X,f(a)", and the text after '(' is "X,f(a)", which
                                // splits into X and f(a).
                                t_str = t_str.substring(0,t_str.length()-1);
                                String child_str = t_str.substring(idx+1,t_str.length());
                                String[] child_str_array = split_commas(child_str);
                                //Parse each child Term
                                for(String ct: child_str_array)
                                        child_terms.add(parse_term(ct));
                                //This is the final branch, so we finish the exploration
                                break;
                        }else{
                                term_name += t_str.charAt(idx);
                                idx ++;
                        }
                }
                
                // An empty input here comes from a blank line or from adjacent commas such as
                // "p(a,,b)". After this check the first character decides the kind: uppercase
                // gives a variable, which may not have arguments; a digit or lowercase letter
                // gives a functor; anything else, such as a leading '(', is an error.
                if(t_str.isEmpty())
                        throw new ParseError("Empty term");
                
                //Test if uppercase
                if(UCASE.indexOf(t_str.charAt(0))>=0){
                        //If we have parsed upper case, then this is a Variable
                        if(child_terms.isEmpty())
                                return Term.newVariable(term_name);
                        else
                                throw new ParseError("Variables must not have parameters.");
                }else if(NUMERIC.indexOf(t_str.charAt(0))>=0 || LCASE.indexOf(t_str.charAt(0))>=0)
                        return Term.newFunctor(term_name,child_terms);
                else
                        throw new ParseError("<" + term_name + "> Illegal start of Term name");
        }
        
        /**
         * Trace: "p(X) :- q(X), r." filters to "p(X):-q(X),r", which yields head p(X) and body
         * [q(X), r].
         */
        public static Clause parse_clause(String cl) throws ParseError{
                //Remove non-alphanumeric input
                String t_str = "";
                for(char c: cl.toCharArray())
                        if(CHARSET.indexOf(c)>=0)
                                t_str += c;
                
                String[] head_tail = t_str.split(":-");
                String[] split_tail;
                // Without ':-' there is no second element, so the index exception is caught and
                // the clause becomes a fact with an empty body.
                try{
                        split_tail = split_commas(head_tail[1]);
                }catch(Exception e){
                        split_tail = new String[0];
                }
                
                Term head = parse_term(head_tail[0]);
                List<Term> tail = new LinkedList<Term>();
                for(String tail_s: split_tail)
                        tail.add(parse_term(tail_s));
                
                return new Clause(head,tail);
        }
		
		//Load the given file and return each line parsed into Clauses
        public static List<Clause> load_clauses(File f) throws ParseError{
                // Any failure, whether an I/O error or a ParseError on one line, stops the whole
                // load and is rethrown wrapped in a ParseError.
                try{
	                BufferedReader in_f = new BufferedReader(new FileReader(f));
	                String line = in_f.readLine();
	                List<Clause> clauses = new LinkedList<Clause>();
	                while(line != null){
	                        //Ignore lines less or equal than 2 characters
	                        if(line.length() > 2){
	                                //Ignore lines that start with '#'
	                                if(line.charAt(0) != '#'){
		                                // Clauses are echoed and added in file order, and
		                                // resolution later tries them in that same order.
		                                Clause new_cl = parse_clause(line);
		                                clauses.add(new_cl);
		                                System.out.println("+: " + new_cl.toString());
	                                }
	                        }
	                        line = in_f.readLine();
	                }
	                return clauses;
                } catch(Exception ex){
                	throw new ParseError(ex);
                }
        }
		
		//Show file load dialog and call load_clauses
		public static List<Clause> load_clauses_dialog() throws ParseError{
			JFileChooser fc = new JFileChooser();
			int returnVal = fc.showOpenDialog(null);
			if(returnVal == JFileChooser.APPROVE_OPTION){
		        File file = fc.getSelectedFile();
		        return load_clauses(file);
			}
			// Reached on cancel or dialog error, so callers receive null instead of a list.
			return null;
		}
}

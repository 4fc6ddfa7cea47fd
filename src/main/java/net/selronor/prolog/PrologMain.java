/*
 * Runs a console loop in which each line either loads clauses through a file dialog or is parsed
 * as a goal, and every goal gets a Program and its own resolution tree. Solutions are found one at
 * a time: the goal is printed with the node's bindings applied, and then commands continue the
 * search, dump the tree or leave the goal. The loaded clause list is kept across goals until the
 * next consult replaces it.
 */
package net.selronor.prolog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//This is a crude "Program <-> User" interface
public class PrologMain
{
        //Evaluate substitutions for a Term until there remains only one Term
        //disregard on how many iterations does it evaluate.. caution is advised
        public static Term exhaust_term(Term t,Map<Term,Term> subs){
                // Applies the bindings until a pass changes nothing, so chained bindings resolve
                // fully: with {X->f(Y), Y->a}, X becomes f(Y), then f(a), and the next pass
                // returns f(a) unchanged.
                Term t1 = t;
                Term t2 = t1.applySubstitutions(subs);
                while(!t1.equals(t2)){
                        t1 = t2;
                        t2 = t1.applySubstitutions(subs);
                }
                return t2;
        }
        
        
        //This method begins an "environment" which evaluates goals and prompts for
        //next solutions, dumps tree configuration, etc..
        private static void resolution_prompt(Program p) throws IOException{
                boolean auto_dump = false;
                // The tree starts with the query as its only goal; ignore holds the last solution
                // shown, so the next search resumes after it.
                ResolutionTree rt = new ResolutionTree(p);
                ResolutionTree ignore = null;
                BufferedReader in_f = new BufferedReader(new InputStreamReader(System.in));
                while(true){
                        // With ignore null this descends to the first solution; with the previous
                        // solution it backtracks to the next branch. A null result means the tree
                        // is exhausted.
                        rt = rt.getSolutionNode(ignore);
                        try{
                                if(rt.isFail()){
                                        System.out.println("fail");
                                        break;
                                }
                                if(auto_dump)
                                        System.out.println(rt.rootToString());
                                Map<Term,Term> subst = rt.getSubstitutions();
                                // The goal is printed with all chained bindings resolved, and then
                                // the raw map, with its renamed clause variables, is printed after
                                // it.
                                System.out.print(exhaust_term(p.getQuery(),subst).toString());
                                System.out.print(" -- ");
                                System.out.println(subst.toString());
                                // The shown node becomes the node to skip, so ';' resumes the
                                // search after it.
                                ignore = rt;
                        }catch(java.lang.NullPointerException e){
                                // Reached when getSolutionNode returned null and rt.isFail()
                                // threw; auto dump then shows the tree through the last solution,
                                // since rt is gone.
                                if(auto_dump && ignore != null)
                                        System.out.println(ignore.rootToString());
                                System.out.println("No more solutions.");
                                break;
                        }

                        //Get the next command
                        while(true){
                                System.out.print("? ");
                                System.out.flush();
                                // A null here also makes main's next read return null, which ends
                                // the program.
                                String cmd_line = in_f.readLine();
                                //End of input leaves the goal
                                if(cmd_line == null)
                                        return;
                                if(cmd_line.isEmpty())
                                        continue;
                                // Only the first character counts, so ";;" acts as ';'; unknown
                                // letters print a message and prompt again without moving the
                                // search.
                                char cmd = cmd_line.charAt(0);
                                if(cmd == '.'){
                                        //halt / dont continue exploring tree
                                        return;
                                }
                                else if(cmd == ';'){
                                        // Leaves the command loop so the outer loop asks the tree
                                        // for the next solution.
                                        break;
                                }else if(cmd == 'D'){
                                        // D prints the whole tree from the root, while d prints
                                        // only the subtree under the current solution node.
                                        System.out.println(rt.rootToString());
                                }else if(cmd == 'd'){
                                        System.out.println(rt.toString());
                                }else if(cmd == 'A'){
                                		System.out.println("Auto dump enabled");
                                        auto_dump = true;
                                }else if(cmd == 'a'){
                                		System.out.println("Auto dump disabled");
                                        auto_dump = false;
                                }
                                else
                                        System.out.println("Unknown cmd '"+cmd+"'");
                        }
                }
        }
        
        public static void main(String[] args) throws ParseError,IOException {
				System.out.println("-------------------------------------");
                System.out.println(" Commands:");
                System.out.println("   halt    Exit interpreter.");
                System.out.println("   consult Show the file load dialog");
                System.out.println("");
                System.out.println(" Goal commands:");
                System.out.println("   .       Exit goal.");
                System.out.println("   ;       Get next goal solution.");
                System.out.println("   d       Dump resolution node.");
                System.out.println("   D       Dump all resolution tree");
                System.out.println("   A       Enable auto dump");
                System.out.println("   a       Disable auto dump");
				System.out.println("-------------------------------------");
                
                // Starts empty, so a goal asked before any consult has no clauses and reports no
                // more solutions.
                List<Clause> program_clauses = new LinkedList<Clause>();
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                System.out.print(":- ");
                System.out.flush();
                String line = in.readLine();
                // Any line starting with "halt" ends the program, and so does end of input.
                while(line != null && !line.startsWith("halt")){
					//consult a file
                        if(line.startsWith("consult")){
                                try{
                                        // A cancelled dialog yields null, which Program treats as
                                        // an empty clause list; a failed load keeps the previous
                                        // clauses.
                                        program_clauses = ProgramParser.load_clauses_dialog();
                                }catch(ParseError e){
                                        System.out.println("ERROR: " + e.getMessage());
                                }
						//parse this as a goal to run
                        }else{
                                try{
                                        // Any other line is a goal; parse_term drops the trailing
                                        // '.' and spaces, and a parse error is reported while the
                                        // loop goes on.
                                        Term goal = ProgramParser.parse_term(line);
                                        Program p = new Program(program_clauses,goal);
                                        resolution_prompt(p);
                                }catch(ParseError e){
                                        System.out.println("ERROR: " + e.getMessage());
                                }
                        }
                        System.out.print(":- ");
                        System.out.flush();
                        line = in.readLine();
                }
        }
}
